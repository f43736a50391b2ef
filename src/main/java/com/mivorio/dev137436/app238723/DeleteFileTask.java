package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and hands the outcome to its callback.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteResultCallback callback;

    DeleteFileTask(DeleteResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. File.delete reports failure as false, not as an exception.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // Runs on the UI thread.
        callback.onDeleteResult(deleted);
    }
}
