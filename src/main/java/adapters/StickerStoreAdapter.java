/*
 * Shows a grid of store stickers with ad rows mixed in, and after a rewarded ad downloads the
 * chosen sticker as a zip. The constructor builds the row list once. Tapping a sticker card opens
 * a premium dialog that stores the tapped position and item in fields. When the ad callback
 * reports dismissed or earned, it builds the progress dialog and starts DownloadFileTask. The task
 * streams the file into the temp directory, stops early if the close button clears downloadActive,
 * unpacks the zip into a folder named after the sticker, and finishes the activity with that name
 * as its result. The progress views, position and downloadActive are adapter fields shared with
 * the task, so a second download started before the first ends would overwrite them.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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

import com.bumptech.glide.RequestBuilder;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Utill.StorageUtil;
import com.tordevex.status.videomaker.SlideShow.Utill.UnzipUtil;

import dialog.LoadingDialogFragment;
import model.Sticker2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StickerStoreAdapter extends RecyclerView.Adapter<StickerStoreAdapter.StickerViewHolder> {

    private String tag = StickerStoreAdapter.class.getSimpleName();
    private List<Sticker2> items = new ArrayList<>();
    private ImageView closeButton;
    private ProgressBar progressBar;
    private TextView progressText;
    TextView titleText;
    private Dialog progressDialog;
    /**
     * Cleared by the close button on the UI thread and read by the background loop after each
     * read, hence volatile. onPostExecute sets it back to true.
     */
    private volatile boolean downloadActive = true;
    /**
     * Set on each card tap. onPostExecute reads the folder name through it, so it must still point
     * at the item being downloaded.
     */
    private int position;
    private Sticker2 selectedItem;
    private Activity activity;
    /**
     * dismissed by onPreExecute only if it is currently added.
     */
    private LoadingDialogFragment loadingDialog;

    public StickerStoreAdapter(Activity activity, List<Sticker2> stickers) {

        // Insert an ad placeholder item between groups of stickers
        ArrayList<Sticker2> stickerData = new ArrayList<>();
        // The check uses the sticker index i, not the growing row count. With adInterval 4 and 10
        // stickers, ads go before stickers 4 and 8, giving 4 stickers, ad, 4 stickers, ad, 2
        // stickers: 12 rows.
        if (stickers.size() > MyApplication.adInterval) {
            for (int i = 0; i < stickers.size(); i++) {
                // The size check keeps an ad out of the first row, where i is 0.
                if (stickerData.size() != 0 && i % MyApplication.adInterval == 0) {
                    Sticker2 item = new Sticker2();
                    item.setType("ad");
                    stickerData.add(item);
                }
                stickerData.add(stickers.get(i));
            }
        } else {
            // With adInterval stickers or fewer, one ad row goes at the end, and an empty list
            // yields a single ad row.
            stickerData.addAll(stickers);
            Sticker2 item = new Sticker2();
            item.setType("ad");
            stickerData.add(item);
        }
        items.clear();
        items.addAll(stickerData);

        this.activity = activity;
        loadingDialog = new LoadingDialogFragment();
        loadingDialog.setCancelable(false);
    }

    private void showPremiumDialog(int position, View view) {
        // Kept in fields because the ad callback and the finished download both need the tapped
        // item later.
        this.position = position;
        selectedItem = items.get(position);

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back);
        dialog.setContentView(R.layout.dialog_rander);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button cancelButton = dialog.findViewById(R.id.rl_cancel);
        TextView titleText = dialog.findViewById(R.id.txtTitle);
        TextView messageText = dialog.findViewById(R.id.txtMsg);
        titleText.setText("Premium Sticker");
        messageText.setText("Please Watch full video ad to use this Sticker");
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        final Button watchButton = dialog.findViewById(R.id.rl_watch);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AdManager.getInstance(activity).checkConsent(true, new AdManager.ResultCallback() {
                    @Override
                    public void onResult(boolean isDismissed, boolean isEarned) {
                        // Either flag starts the download, so closing the ad without earning the
                        // reward still unlocks the sticker.
                        if (isDismissed || isEarned) {
                            try {
                                // This must run first: it assigns progressDialog, progressText and
                                // progressBar, which are handed to the task below. The dialog is
                                // only built here. onPreExecute shows it.
                                showDownloadDialog();

                                String tempDir = StorageUtil.getDirectory(activity);
                                String fileName = selectedItem.name;
                                String url = selectedItem.getDownloadUrl();
                                int fileSize = selectedItem.getSize();

                                // Rejects names that lead out of the temp directory, such as one
                                // starting with "../".
                                if (!isWithinDir(tempDir, tempDir + fileName)) {
                                    throw new IOException("Invalid sticker file name: " + fileName);
                                }

                                DownloadFileTask downloadFileTask = new DownloadFileTask(url, tempDir + fileName, progressText, progressBar, fileSize, progressDialog);
                                downloadFileTask.execute();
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
     * The loop in doInBackground sees the cleared flag after its next read and stops.
     * onPostExecute then deletes the partial file without a toast.
     */
    private void cancelDownload(View view) {
        downloadActive = false;
        progressDialog.cancel();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * Any IOException counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling from matching. With base "/a/temp",
            // "/a/temp2/x" fails, while "/a/temp/x" passes.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    class DownloadFileTask extends AsyncTask<String, String, String> {
        Dialog dialog;
        String filePath;
        // The last read result. It is -1 only when the stream reached its end, which onPostExecute
        // uses to tell a complete download.
        int readCount;
        ProgressBar progressBar;
        TextView progressText;
        // The expected byte count from the sticker item, used as the percent divisor. The
        // response's own content length is ignored.
        int totalSize;
        String url;

        DownloadFileTask(String url, String toFile, TextView mDownloadText, ProgressBar mProgressBar, int fileSize, Dialog dialog) {
            this.filePath = toFile;
            this.url = url;
            this.progressText = mDownloadText;
            this.progressBar = mProgressBar;
            this.totalSize = fileSize;
            this.dialog = dialog;
            Log.e(tag, "DownloadFileFromURL ==> " + toFile + " ==> videoPath ::" + url);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();
                // The bytes come from url.openStream(), not from the connection opened above.
                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                OutputStream outputStream = new FileOutputStream(this.filePath);
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int count = inputStream.read(buffer);
                    this.readCount = count;
                    // The flag is checked after each read, so cancelling drops at most one buffer
                    // that was already read.
                    if (count == -1 || !StickerStoreAdapter.this.downloadActive) {
                        break;
                    } else {
                        total += count;
                        // Percent is computed from bytes so far: 500 of 2000 gives 25. A totalSize
                        // of 0 throws on division, and the catch below only logs it, so readCount
                        // stays positive and onPostExecute takes the failure path.
                        publishProgress("" + ((int) ((total * 100) / this.totalSize)));
                        outputStream.write(buffer, 0, this.readCount);
                    }
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
            // The result is always null. onPostExecute judges success from the file, the flag and
            // readCount instead.
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // Success needs all three: the file exists, no cancel happened, and the last read hit
            // end of stream.
            if (!new File(this.filePath).exists() || !StickerStoreAdapter.this.downloadActive || this.readCount != -1) {
                // An existing file here is partial and is deleted. A download that the user did not
                // cancel failed, and says so. downloadActive is restored so the next download can
                // run, also when the connection failed before the file was created.
                if (StickerStoreAdapter.this.downloadActive) {
                    Toast.makeText(activity, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
                }
                StickerStoreAdapter.this.downloadActive = true;
                this.progressText.setText("0 %");
                this.progressBar.setProgress(0);
                new File(this.filePath).delete();
                this.dialog.dismiss();
                return;
            }

            try {
                String outputDir = StorageUtil.getOutputDir(activity);
                // Spaces are stripped and a separator is appended, so "Cute Cats" unpacks into
                // outputDir + "CuteCats/".
                String folderName = items.get(position).getFolderName().replaceAll(" ","") + File.separator;

                if (!isWithinDir(outputDir, outputDir + folderName)) {
                    Log.e(tag, "Invalid sticker folder name: " + folderName);
                    new File(this.filePath).delete();
                    dialog.dismiss();
                    return;
                }

                // The zip is removed after a successful unpack. Only the extracted folder remains.
                UnzipUtil.unzip(this.filePath, outputDir + folderName);
                Log.d("DELETED ", " " + new File(this.filePath).delete());

                dialog.dismiss();

                Intent intent = new Intent();
                // The caller gets the same space-free folder name, without the separator, as the
                // "result" extra.
                intent.putExtra("result", items.get(position).getFolderName().replaceAll(" ",""));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (Error error) {
                // The zip did not unpack: it is deleted, and the dialog closes with the error.
                Log.e("IOEXCEPTION: ", error.toString());
                new File(this.filePath).delete();
                dialog.dismiss();
                Toast.makeText(activity, "Something went wrong please try again.!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // Values over 100 only happen when totalSize under-reports the length. The text is
                // then capped at "100%" and the bar stays full.
                if (Integer.parseInt(values[0]) <= 100) {
                    this.progressText.setText(Integer.parseInt(values[0]) + "%");
                    this.progressBar.setProgress(Integer.parseInt(values[0]));
                } else {
                    this.progressText.setText("100%");
                    this.progressBar.setProgress(100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only an added fragment is dismissed. Dismissing one that is not showing is avoided.
            if (loadingDialog != null && loadingDialog.isAdded()) {
                loadingDialog.dismiss();
            }
            this.dialog.show();
        }
    }

    /**
     * Each call builds a fresh dialog and replaces the shared progress view fields that the next
     * task writes to.
     */
    private void showDownloadDialog() {
        progressDialog = new Dialog(activity, android.R.style.Theme_Light);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back);
        progressDialog.setContentView(R.layout.dialog_downloading);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressText = progressDialog.findViewById(R.id.download_progress);
        progressBar = progressDialog.findViewById(R.id.progressBar);
        titleText = progressDialog.findViewById(R.id.txtTitle);
        titleText.setText("Sticker Downloading...");
        // A native ad is placed in the dialog's banner container while the download runs.
        AdManager.getInstance(activity).showNativeAd((LinearLayout) progressDialog.findViewById(R.id.banner_container),
                (TextView) progressDialog.findViewById(R.id.txtNoSpace));

        closeButton = progressDialog.findViewById(R.id.ivClose);
        progressText.setText("0%");
        progressBar.setProgress(0);
        // The close button only cancels. The dialog itself is set not cancelable by back or
        // outside touch.
        closeButton.setOnClickListener(v -> cancelDownload(v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks the ad rows added by the constructor and 1 marks stickers. onCreateViewHolder
        // and onBindViewHolder branch on the same values.
        if (items.get(position).getType().equalsIgnoreCase("ad")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(StickerViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 0) {
            AdManager.getInstance(activity).showNativeBanner(viewHolder.bannerContainer,

                    viewHolder.noSpaceText);

        } else {

            // The loading gif shows until the thumbnail request reports back.
            com.bumptech.glide.Glide.with(activity)
                    .load(R.drawable.load_gif)
                    .into(viewHolder.loadingImage);
            viewHolder.downloadLayout.setVisibility(View.GONE);
            viewHolder.nameText.setText(items.get(position).name.replaceAll(" ", ""));
            Log.e(tag, "thumb ==> " + items.get(position).getThumb());
            RequestBuilder thumbRequest = com.bumptech.glide.Glide.with(activity).load(items.get(position).getThumb());
            // On failure the loading image stays visible and the download badge stays hidden. On
            // success the badge appears. Both return false, so Glide still handles the target
            // itself.
            thumbRequest.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {

                    viewHolder.loadingImage.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    viewHolder.loadingImage.setVisibility(View.GONE);
                    viewHolder.downloadLayout.setVisibility(View.VISIBLE);

                    return false;
                }
            });
            ((RequestBuilder) thumbRequest.diskCacheStrategy(DiskCacheStrategy.ALL)).into(viewHolder.thumbImage);

            // The bind-time position is captured, and showPremiumDialog reads items at that index.
            viewHolder.cardView.setOnClickListener(v -> showPremiumDialog(position, v));
        }

    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != 0) {
            return new StickerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker_store, viewGroup, false));
        } else {
            return new StickerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_layout_list_native_container, viewGroup, false));
        }
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView thumbImage;
        ImageView loadingImage;
        CardView cardView;
        RelativeLayout downloadLayout;
        LinearLayout bannerContainer;
        TextView noSpaceText;

        /**
         * Both row layouts use this holder. findViewById leaves a field null when the inflated
         * layout lacks that id: ad rows fill bannerContainer and noSpaceText, and sticker rows
         * fill the others.
         */
        StickerViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txtStickerName);
            thumbImage = view.findViewById(R.id.effectItem);
            loadingImage = view.findViewById(R.id.imgLoading);
            cardView = view.findViewById(R.id.cardMain);
            downloadLayout = view.findViewById(R.id.layoutDownload);

            bannerContainer = view.findViewById(R.id.banner_container);
            noSpaceText = view.findViewById(R.id.txtNoSpace);

        }
    }
}
