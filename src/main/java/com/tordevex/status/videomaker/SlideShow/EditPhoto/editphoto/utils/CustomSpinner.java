package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends androidx.appcompat.widget.AppCompatSpinner
{
    public CustomSpinner(Context context)
    {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Lets a host react to the dropdown opening and closing, which the base spinner has no
     * callbacks for.
     */
    public interface OnSpinnerEventsListener
    {

        void onSpinnerOpened(Spinner spinner);
        void onSpinnerClosed(Spinner spinner);

    }

    // Keeps track of the spinner's open state.
    private boolean mOpenInitiated = false;
    private OnSpinnerEventsListener mListener;
    public boolean isOpened() // Returns true if the current state of the Spinner is open.
    {
        return mOpenInitiated;
    }

    /** Clears the open flag and notifies the listener that the Spinner was closed. */
    public void notifyClosed()
    {
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }


    /**
     * The dropdown takes window focus while it is shown, so getting focus back while the open flag
     * is set means the dropdown was dismissed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (isOpened() && hasFocus)
        {
            notifyClosed();
        }
    }

    /**
     * The flag is set and the listener is told before super.performClick shows the dropdown.
     */
    @Override
    public boolean performClick()
    {
        // register that the Spinner was opened
        mOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();

    }


    public void setSpinnerEventsListener(
            OnSpinnerEventsListener onSpinnerEventsListener) {

        mListener = onSpinnerEventsListener;

    }

}
