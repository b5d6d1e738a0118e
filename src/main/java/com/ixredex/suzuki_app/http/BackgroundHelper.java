/*
 * Runs caller-supplied work on an AsyncTask. BackgroundTask.run() executes off the main thread,
 * and its return value is handed to handleResult() on the main thread. When Options.showProgress
 * is set, a progress dialog is shown before run() starts and dismissed before handleResult().
 */
package com.ixredex.suzuki_app.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixredex.suzuki_app.dialogs.ProgressDialogs;

public class BackgroundHelper {

    private static BackgroundHelper instance;

    /**
     * Lazily created without locking. The instance has no fields and serves only as the way to
     * reach run().
     */
    public static BackgroundHelper getInstance() {
        if (instance == null)
            instance = new BackgroundHelper();
        return instance;
    }

    /**
     * Each call starts a new Task. A null options value means no progress dialog.
     */
    public void run(Context context, BackgroundTask task, Options options) {
        new Task(context, task, options).execute();
    }

    public interface BackgroundTask {
        Object run();

        void handleResult(Object object);
    }

    public static class Options {
        public boolean showProgress = false;

        public Options() {
        }

        public Options(boolean showProgress) {
            this.showProgress = showProgress;
        }
    }

    private static class Task extends AsyncTask<Void, Void, Object> {

        private Context context;
        private BackgroundTask task;
        private ProgressDialog progressDialog;
        private Options options;

        public Task(Context context, BackgroundTask task, Options options) {
            this.context = context;
            this.task = task;
            this.options = options;
        }

        @Override
        protected Object doInBackground(Void... nothing) {
            // Exceptions from run() are not caught here. handleResult() gets whatever run()
            // returns, including null.
            return task.run();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A failed dismiss is printed and ignored, so handleResult() still runs.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            task.handleResult(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only when options is non-null and showProgress is true.
            // Otherwise the field stays null, and onPostExecute skips the dismiss.
            progressDialog = (options != null && options.showProgress) ? ProgressDialogs.createProgressDialog(context, null) : null;
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

}
