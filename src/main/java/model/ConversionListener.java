package model;

import java.io.File;

/**
 * Receives the outcome of an audio conversion on the UI thread.
 */
public interface ConversionListener {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
