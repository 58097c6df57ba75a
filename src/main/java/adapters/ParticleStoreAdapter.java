/*
 * Shows a grid of downloadable particle packs mixed with ad rows, and downloads and installs the
 * pack a user taps. A tap opens a dialog asking the user to watch a video ad. When the AdManager
 * callback reports the ad dismissed or earned, the pack's file name and space-stripped name are
 * checked as single path segments, a progress dialog is built, and a DownloadTask streams the zip
 * into storage. On success the zip is unzipped into a folder named after the pack and then
 * deleted, and the Activity finishes with that name as its "result" extra. selectedItem, the
 * progress views and the downloading flag are shared between the dialogs and the running task.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import dialog.LoadingDialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.UnzipUtil;

import model.ParticleItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class ParticleStoreAdapter extends RecyclerView.Adapter<ParticleStoreAdapter.StoreViewHolder> {

    private Activity activity;
    private String tag = ParticleStoreAdapter.class.getSimpleName();
    private List<ParticleItem> items = new ArrayList<>();

    private Dialog downloadDialog;
    /**
     * Set on each tap. The running task reads it again in onPostExecute instead of keeping its own
     * copy.
     */
    ParticleItem selectedItem;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView titleText;
    private ImageView closeButton;
    /**
     * volatile because the background loop reads it while the close button clears it on the UI
     * thread. It starts true and is set back to true after a cancelled or failed run.
     */
    private volatile boolean downloading = true;
    private LoadingDialogFragment loadingDialog;

    public ParticleStoreAdapter(Activity activity, ArrayList<ParticleItem> list) {
        this.activity = activity;
        ArrayList arrayList = new ArrayList();
        // an "ad" placeholder is inserted every gridColumns items, or appended once for short lists
        if (list.size() > MyApplication.gridColumns) {
            // Worked example with gridColumns 3 and 7 packs A to G. At index 0 the list is still
            // empty, so no ad is added. At index 3 and at index 6 an ad is added before the pack.
            // The result is A B C ad D E F ad G: 9 rows, with no ad after the last group. With
            // exactly 3 packs the else branch runs instead and gives A B C ad.
            for (int index = 0; index < list.size(); index++) {
                if (arrayList.size() != 0 && index % MyApplication.gridColumns == 0) {
                    ParticleItem placeHolder = new ParticleItem();
                    placeHolder.setType("ad");
                    arrayList.add(placeHolder);
                }
                arrayList.add(list.get(index));
            }
        } else {
            arrayList.addAll(list);
            ParticleItem placeHolder = new ParticleItem();
            placeHolder.setType("ad");
            arrayList.add(placeHolder);
        }
        items.clear();
        items.addAll(arrayList);

        // Not cancelable. onPreExecute dismisses it if it has been added.
        loadingDialog = new LoadingDialogFragment();
        loadingDialog.setCancelable(false);
    }

    /**
     * Only pack rows reach here, because onBindViewHolder returns before setting a click listener
     * on ad rows.
     */
    private void showPremiumDialog(int position, View view) {
        selectedItem = items.get(position);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back);
        dialog.setContentView(R.layout.dialog_rander);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final Button cancelButton = dialog.findViewById(R.id.rl_cancel);
        TextView titleText = dialog.findViewById(R.id.txtTitle);
        TextView messageText = dialog.findViewById(R.id.txtMsg);
        titleText.setText("Premium Particle");
        messageText.setText("Please Watch full video ad to use this Particle");
        cancelButton.setOnClickListener(view1 -> dialog.dismiss());
        Button watchButton = dialog.findViewById(R.id.rl_watch);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The download starts only when the callback reports the ad dismissed or the
                // reward earned. Otherwise nothing further happens.
                AdManager.getInstance(activity).checkConsent(true, new AdManager.ResultCallback() {
                    @Override
                    public void onResult(boolean isDismissed, boolean isEarned) {
                        if (isDismissed || isEarned) {
                            try {
                                String fileName = selectedItem.fileName;
                                // Spaces are removed so this name matches the folder name that
                                // onPostExecute builds. A null name stays null and fails the check
                                // below.
                                String themeName = selectedItem.getName() == null ? null : selectedItem.getName().replaceAll(" ", "");
                                // The file name is joined to the storage path and the pack name is
                                // used as a folder. A name containing a separator, or equal to "."
                                // or "..", would resolve to another directory, so the tap ends
                                // silently before any dialog or file is created.
                                if (!isSingleFileName(fileName) || !isSingleFileName(themeName)) {
                                    return;
                                }

                                // Must run before the task is built, because it creates the
                                // downloadDialog, progressText and progressBar that are passed in.
                                showDownloadDialog();

                                // The directory and the file name are joined with no separator
                                // added here.
                                String storagePath = StorageUtil.getDirectory(activity);
                                DownloadTask downloadTask = new DownloadTask(selectedItem.getDownloadUrl(), storagePath + fileName, progressText, progressBar, selectedItem.getSize(), downloadDialog);
                                // The parameter array is empty. doInBackground reads the URL and
                                // path from fields instead.
                                downloadTask.execute(new String[0]);
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * For example, "fire.zip" passes, while "a/b.zip", "..", and null fail.
     */
    private static boolean isSingleFileName(String name) {
        return name != null
                && !name.contains("/")
                && !name.contains(File.separator)
                && !name.equals(".")
                && !name.equals("..");
    }

    /**
     * Clearing the flag makes the read loop stop at its next chunk, and cancel closes the dialog
     * at once. onPostExecute later sees the flag false, skips the error toast, sets the flag back
     * and deletes the partial file.
     */
    private void onCancelDownload(View view) {
        downloading = false;
        downloadDialog.cancel();
    }

    /**
     * lastRead is a field, so onPostExecute can tell whether the stream reached its end (-1) or
     * stopped early.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadTask extends AsyncTask<String, String, String> {
        ProgressBar progressBar;
        TextView progressText;
        Dialog dialog;
        String url;
        String outputPath;
        /**
         * totalSize is the byte count from getSize(). It is only the divisor for the percentage
         * and never limits the read.
         */
        int totalSize, lastRead;

        DownloadTask(String downloadUrl, String outputFilename, TextView textView, ProgressBar progressBar, int size, Dialog dialog) {
            this.outputPath = outputFilename;
            this.url = downloadUrl;
            this.progressText = textView;
            this.progressBar = progressBar;
            this.totalSize = size;
            this.dialog = dialog;
            Log.e("sadhsakjdhja", " --- " + outputPath);
        }

        @Override
        protected String doInBackground(String... strs) {

            try {
                URL url = new URL(this.url);
                url.openConnection().connect();
                // A buffered stream of 8192 bytes is read in chunks of 1024 bytes.
                InputStream inputstream = new BufferedInputStream(url.openStream(), 8192);
                OutputStream outputstream = new FileOutputStream(outputPath);
                byte[] bytesIn = new byte[1024];
                long totalRead = 0L;
                while ((lastRead = inputstream.read(bytesIn)) != -1) {
                    // Checked after a read, so the chunk read at cancellation is not written.
                    // lastRead then holds a positive count, which onPostExecute treats as an
                    // incomplete run.
                    if (!downloading) {
                        break;
                    }
                    totalRead += lastRead;
                    // Multiplying in long before dividing keeps small fractions from rounding to
                    // 0. For example, 250000 of 500000 bytes gives 25000000 / 500000 = 50. A
                    // totalSize of 0 throws ArithmeticException, which the catch turns into a log
                    // line and an incomplete run.
                    long readCount = totalRead * 100L;
                    publishProgress("" + (int) (readCount / this.totalSize));
                    outputstream.write(bytesIn, 0, lastRead);
                }
                outputstream.flush();
                outputstream.close();
                inputstream.close();
            } catch (Exception e) {
                // If opening the connection fails, lastRead keeps its default 0, so onPostExecute
                // takes the failure branch.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
            // The return value is not used. onPostExecute judges success from the file, the flag
            // and lastRead.
            return null;
        }

        protected void onPostExecute(String str) {
            // Success needs all three conditions. For example, a run cancelled halfway has
            // downloading false and goes to the else branch, even though the partial file exists.
            if ((new File(outputPath)).exists() && downloading && lastRead == -1) {
                try {
                    String themeDir = StorageUtil.getStorageDir(activity);
                    Log.e(tag, "onPostExecute ==>  ThemeName ::  "+selectedItem.getName() );
                    String themeName = selectedItem.getName().replaceAll(" " , "");
                    // Unpacks into storage dir + stripped name + separator, the same name that was
                    // checked before the download.
                    UnzipUtil.unzip(outputPath, (themeDir + themeName + File.separator));
                    Log.d("DELETED ", " " + (new File(outputPath)).delete());
                    dialog.dismiss();
                    Intent intent = new Intent();
                    // The returned name is the space-stripped form, matching the folder just
                    // created.
                    intent.putExtra("result", selectedItem.getName().replaceAll(" " ,""));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (Error e) {
                    // The zip did not unpack: it is deleted, and the dialog closes with the error.
                    Log.e("IOEXCEPTION: ", e.toString());
                    new File(outputPath).delete();
                    dialog.dismiss();
                    Toast.makeText(activity, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Cancelled or failed, also before the file was created: a failure says so, the
                // flag is restored, any partial file deleted and the dialog closed.
                if (downloading) {
                    Toast.makeText(activity, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                }
                downloading = true;
                progressText.setText("0%");
                progressBar.setProgress(0);
                new File(outputPath).delete();
                dialog.dismiss();
            }
        }

        protected void onProgressUpdate(String... progress) {
            try {
                // Values above 100 occur when more bytes arrive than getSize() reported. The text
                // then caps at "100%" and the bar stays full.
                if (Integer.parseInt(progress[0]) <= 100) {
                    progressText.setText(Integer.parseInt(progress[0]) + "%");
                    progressBar.setProgress(Integer.parseInt(progress[0]));
                } else {
                    progressText.setText("100%");
                    progressBar.setProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread before doInBackground. It closes the loading dialog if attached,
         * then shows the progress dialog given to the constructor.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null && loadingDialog.isAdded()) {
                loadingDialog.dismiss();
            }
            dialog.show();
        }
    }

    /**
     * Each call builds a new dialog and reassigns the shared progressText, progressBar,
     * closeButton and titleText fields. Because the dialog cannot be cancelled by back or outside
     * touch, only the close button or the task's end dismisses it.
     */
    private void showDownloadDialog() {
        Log.e("dasjdlksajdka", " --- showing download dialog");
        downloadDialog = new Dialog(activity, android.R.style.Theme_Light);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        downloadDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back);
        downloadDialog.setContentView(R.layout.dialog_downloading);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        progressText = downloadDialog.findViewById(R.id.download_progress);
        progressBar = downloadDialog.findViewById(R.id.progressBar);
        closeButton = downloadDialog.findViewById(R.id.ivClose);
        LinearLayout linearLayout = downloadDialog.findViewById(R.id.banner_container);
        // A native ad is placed in the dialog's banner container while the download runs.
        AdManager.getInstance(activity).showNativeAd(linearLayout, (TextView) downloadDialog.findViewById(R.id.txtNoSpace));
        titleText = downloadDialog.findViewById(R.id.txtTitle);
        titleText.setText("Particle Downloading...");
        progressText.setText("0%");
        progressBar.setProgress(0);
        closeButton.setOnClickListener(view -> onCancelDownload(view));
    }

    public int getItemCount() {
        Log.e(tag, "getItemCount :: " + items.size());
        return items.size();
    }

    /**
     * Every item needs a non-null type, because getType() is dereferenced. Placeholders use "ad",
     * and any other value counts as a pack.
     */
    public int getItemViewType(int position) {
        if (items.get(position).getType().equalsIgnoreCase("ad")) {
            return 0;
        }
        return 1;
    }

    public void onBindViewHolder(StoreViewHolder storeViewHolder, final int position) {
        // Ad rows get a native banner and no click listener.
        if (getItemViewType(position) == 0) {
            AdManager.getInstance(activity).showNativeBanner(storeViewHolder.bannerContainer, storeViewHolder.noSpaceText);
            return;
        }
        // The loading animation shows until the thumbnail request ends.
        Glide.with(activity).load(R.drawable.load_gif).into(storeViewHolder.loadingImage);
        Log.e(tag, "thumb ==> " + items.get(position).getThumbUrl() + " ==> " + items.get(position).fileName + " ==> pos :: " + items.get(position));

        RequestBuilder requestBuilder = Glide.with(activity).load(items.get(position).getThumbUrl());
        // On failure the loading image stays and the download badge hides. On success the reverse
        // happens. Returning false lets Glide continue its normal handling of the result.
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                storeViewHolder.layoutDownload.setVisibility(View.GONE);
                storeViewHolder.loadingImage.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                storeViewHolder.layoutDownload.setVisibility(View.VISIBLE);
                storeViewHolder.loadingImage.setVisibility(View.GONE);
                return false;
            }
        });
        ((RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)).into(storeViewHolder.effectImage);
        storeViewHolder.cardView.setOnClickListener(view -> showPremiumDialog(position, view));
    }

    /**
     * The holder looks up all six IDs in either layout. IDs absent from the inflated layout leave
     * their fields null, which is why ad rows touch only the banner fields.
     */
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new StoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_layout_list_native_container, parent, false));
        } else {
            return new StoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_particle_store, parent, false));
        }
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        ImageView effectImage;
        ImageView loadingImage;
        RelativeLayout layoutDownload;
        CardView cardView;
        LinearLayout bannerContainer;
        TextView noSpaceText;

        StoreViewHolder(View view) {
            super(view);
            effectImage = view.findViewById(R.id.effectItem);
            loadingImage = view.findViewById(R.id.imgLoading);
            layoutDownload = view.findViewById(R.id.layoutDownload);
            cardView = view.findViewById(R.id.cardMain);
            bannerContainer = view.findViewById(R.id.banner_container);
            noSpaceText = view.findViewById(R.id.txtNoSpace);
        }
    }
}
