package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {

    // Measures the layout as a square whose side is the measured width.
    public void onMeasure(int i, int i2) {
        setMeasuredDimension(RelativeLayout.getDefaultSize(0, i),
                getDefaultSize(0, i2));
        int measuredWidth = getMeasuredWidth();
        // 1073741824 is MeasureSpec.EXACTLY, so both sides are forced to the measured width. For
        // example, 300px wide gives 300x300.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, 1073741824),
                MeasureSpec.makeMeasureSpec(measuredWidth, 1073741824));
    }

    public SquareItemLayout(Context context) {
        super(context);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
