package com.tordevex.status.videomaker.SlideShow.Utill;

/**
 * The outcome of a background task: empty on success, or the error that stopped it.
 */
public class TaskResult {
    private Exception error;

    public void setError(Exception error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }
}
