/*
 * Shows a full-screen dialog where the user picks a filter from a row of thumbnails, previews it
 * applied to originalBitmap, and hands the result back. The caller must set thumbnails,
 * originalBitmap and filterSaveListener before the view is created, because onCreateView and the
 * save button read them. A tap in the adapter reaches onFilterSelected, which starts a FilterTask.
 * The task blocks touches and shows the loading view, applies the filter off the main thread, then
 * shows the result in previewImage and restores touch. Saving sends whatever bitmap the preview
 * shows, which is originalBitmap if no filter was picked.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.filters;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;

import java.util.Arrays;
import java.util.List;

public class FilterDialogFragment extends DialogFragment implements FilterListener {

    private RecyclerView filterRecyclerView;
    /**
     * One thumbnail per filter row, matched by index with FilterUtils.FILTERS; the adapter takes
     * its item count from this list.
     */
    public List<Bitmap> thumbnails;
    public Bitmap originalBitmap;
    public ImageView previewImage;
    public OnFilterSavePhoto filterSaveListener;
    private RelativeLayout loadingView;

    /**
     * Receives the bitmap shown in the preview when the save button is tapped.
     */
    public interface OnFilterSavePhoto {
        void onPhotoSaved(Bitmap bitmap);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog fills the whole window in both directions.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Pairs the touch block on the host activity's window with the loading overlay; every true
     * call needs a later false (or onDestroy), since clearFlags is what restores touch.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            // Block touches on the window while the filter is being applied
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Sets the style used for the dialog window's enter and exit animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onFilterSelected(String config) {
        // Each pick runs a new task on originalBitmap rather than the current preview, so filters
        // replace one another instead of stacking.
        new FilterTask().execute(config);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this instance across configuration changes, so the public fields the caller set
        // survive when the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.filter_layout, container, false);
        this.filterRecyclerView = root.findViewById(R.id.rvFilterView);
        // The adapter shares this thumbnails list and uses this fragment as its listener; position
        // n pairs thumbnail n with filter n.
        this.filterRecyclerView.setAdapter(new FilterViewAdapter(this.thumbnails, this, getContext(), Arrays.asList(FilterUtils.FILTERS)));
        this.previewImage = root.findViewById(R.id.preview);
        this.previewImage.setImageBitmap(originalBitmap);
        root.findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast holds because this class only fills previewImage through
                // setImageBitmap, which wraps the bitmap in a BitmapDrawable.
                filterSaveListener.onPhotoSaved(((BitmapDrawable) previewImage.getDrawable()).getBitmap());
                dismiss();
            }
        });
        this.loadingView = root.findViewById(R.id.loadingView);
        // Stays hidden until a FilterTask starts.
        this.loadingView.setVisibility(View.GONE);
        root.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lifts the touch block of a filter still running when the dialog is closed.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Empties the same list object the adapter was given.
        thumbnails.clear();
    }

    /**
     * Runs one filter: onPreExecute and onPostExecute run on the main thread around
     * doInBackground, which runs on a background thread.
     */
    class FilterTask extends AsyncTask<String, Bitmap, Bitmap> {
        @Override
        public Bitmap doInBackground(String... configs) {
            // Only the first config passed to execute is used.
            return FilterUtils.applyFilter(originalBitmap, configs[0]);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // The dialog was closed while the filter ran; onDestroy has already lifted the block.
            if (!isAdded()) {
                return;
            }
            previewImage.setImageBitmap(bitmap);
            showLoading(false);
        }

        @Override
        public void onPreExecute() {
            showLoading(true);
        }
    }
}
