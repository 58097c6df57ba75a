package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.crop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.crop.adapter.AspectRatioPreviewAdapter;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.simplecropview.CropImageView;

import cropratio.AspectRatio;

/**
 * Full-screen crop dialog that returns its result through OnCropPhoto and takes aspect-ratio picks
 * from the preview list.
 */
public class CropDialogFragment extends DialogFragment implements AspectRatioPreviewAdapter.OnNewSelectedListener {
    private Bitmap bitmap;
    private RelativeLayout loadingView;

    public CropImageView cropView;
    public OnCropPhoto cropListener;

    /**
     * The bitmap and listener are kept in plain fields, not in fragment arguments. A host that is
     * itself an OnCropPhoto becomes the listener again each time the fragment is attached, and a
     * dialog recreated without its bitmap closes itself.
     */
    public static CropDialogFragment newInstance(AppCompatActivity activity, OnCropPhoto cropListener, Bitmap bitmap) {
        CropDialogFragment cropDialogFragment = new CropDialogFragment();
        cropDialogFragment.setBitmap(bitmap);
        cropDialogFragment.setCropListener(cropListener);
        cropDialogFragment.show(activity.getSupportFragmentManager(), "CropDialogFragment");
        return cropDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog may return null, so size and background are applied only when a dialog exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnCropPhoto) {
            cropListener = (OnCropPhoto) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (bitmap == null) {
            // Restored after the app was restarted: the photo to crop is gone.
            dismiss();
            return;
        }
        cropView = view.findViewById(R.id.crop_view);
        cropView.setImageBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCropListener(OnCropPhoto cropListener) {
        this.cropListener = cropListener;
    }

    /**
     * The false branch clears the same flag that the true branch sets, so every true call needs a
     * matching false call or the activity's window stays untouchable.
     */
    public void showLoading(boolean showLoading) {
        if (showLoading) {
            // Block touches on the activity while cropping runs
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public interface OnCropPhoto {
        void onPhotoCropped(Bitmap bitmap);
    }

    @Override
    public void onRatioSelected(AspectRatio ratio) {
        // A 10:10 ratio stands for free cropping
        if (ratio.getWidth() == 10 && ratio.getHeight() == 10) {
            cropView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            // Any other pair becomes a fixed ratio: 16 and 9 gives a 16:9 frame.
            cropView.setCustomRatio(ratio.getWidth(), ratio.getHeight());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lifts the touch block of a crop still running when the dialog is closed.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crop_layout, container, false);
        final AspectRatioPreviewAdapter ratioPreviewAdapter = new AspectRatioPreviewAdapter(getContext());
        // Taps in the preview list call back into onRatioSelected.
        ratioPreviewAdapter.setListener(CropDialogFragment.this);
        RecyclerView fixedRatioList = view.findViewById(R.id.fixed_ratio_list);
        fixedRatioList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        fixedRatioList.setAdapter(ratioPreviewAdapter);
        cropView = view.findViewById(R.id.crop_view);
        // Free cropping stays in effect until a ratio is picked.
        cropView.setCropMode(CropImageView.CropMode.FREE);
        view.findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image 90 degrees, so four taps bring it back to where it
                // started.
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            }
        });
        view.findViewById(R.id.h_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.flipHorizontally();
            }
        });
        view.findViewById(R.id.v_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.flipVertically();
            }
        });
        view.findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is made on each tap because an AsyncTask instance can run only once.
                new SaveCropTask().execute();
            }
        });

        loadingView = view.findViewById(R.id.loadingView);
        // The overlay starts hidden and must be assigned before showLoading is first called.
        loadingView.setVisibility(View.GONE);

        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * onPreExecute shows the overlay, cropping runs in the background, and onPostExecute hides the
     * overlay before delivering the result and calling dismiss.
     */
    class SaveCropTask extends AsyncTask<Void, Bitmap, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            return cropView.getCroppedBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // The dialog was closed while cropping; onDestroy has already lifted the block.
            if (!isAdded()) {
                return;
            }
            showLoading(false);
            // cropListener is used without a null check, so it must be set before saving.
            cropListener.onPhotoCropped(bitmap);
            dismiss();
        }

        @Override
        public void onPreExecute() {
            showLoading(true);
        }
    }
}
