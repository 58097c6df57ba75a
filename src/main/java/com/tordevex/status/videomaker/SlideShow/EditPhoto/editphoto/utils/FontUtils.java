/*
 * Lists the bundled font file names in display order. It also applies one of them, loaded from the
 * assets "fonts/" folder, to a TextView.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FontUtils {

	public static List<String> getFontFileNames(){
		// Each call returns a new list, so callers may reorder or change it without affecting
		// others.
		List<String> fontFileNames = new ArrayList<>();
		fontFileNames.add("36.ttf");
		fontFileNames.add("1.ttf");
		fontFileNames.add("7.ttf");
		fontFileNames.add("8.ttf");
		fontFileNames.add("14.ttf");
		fontFileNames.add("17.ttf");
		fontFileNames.add("24.ttf");
		fontFileNames.add("25.ttf");
		fontFileNames.add("35.ttf");
		fontFileNames.add("23.ttf");
		fontFileNames.add("30.ttf");
		fontFileNames.add("18.ttf");
		fontFileNames.add("19.ttf");
		fontFileNames.add("21.ttf");
		fontFileNames.add("00.ttf");
		return fontFileNames;
	}

    public static void applyFont(Context context, final TextView textView, final String fontName)
    {
        // Each call builds a new Typeface from the asset. A file name that is missing from the
        // assets makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        textView.setTypeface(typeface);
    }
}
