package com.tordevex.status.videomaker.MVMaster.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tordevex.status.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import utils.AppUtils;

/**
 * Lets the user pick one photo with the system's image picker and returns it as the String extra
 * "imgUrl": the file URI of a copy in the crop folder, since the cropper reads files. Cancelling
 * returns RESULT_CANCELED.
 */
public class ChoosePhotoActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            File copy = new File(AppUtils.getCropDir(this), "picked_" + System.currentTimeMillis());
            if (resultCode == RESULT_OK && data != null && data.getData() != null && copyTo(data.getData(), copy)) {
                setResult(RESULT_OK, new Intent().putExtra("imgUrl", Uri.fromFile(copy).toString()));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Copies the picked content to the file; false when it cannot be read.
     */
    private boolean copyTo(Uri picked, File file) {
        try (InputStream in = getContentResolver().openInputStream(picked);
             OutputStream out = new FileOutputStream(file)) {
            AppUtils.copyStream(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            file.delete();
            return false;
        }
    }
}
