/*
 * Each click logs itself, then starts an empty AsyncTask whose three callbacks each write a log
 * line. The log then shows the task's stages running in order: before, background, after.
 */
package app.ui.screens;

import android.os.AsyncTask;
import android.view.View;

import app.network.servertest.AppLog;

public class AsyncTestClickListener implements View.OnClickListener {
    public AsyncTestClickListener(AboutFragment aboutFragment) {
    }

    @Override
    public void onClick(View v) {
        AppLog.log("AboutFragment", "User clicked to test Async");
        // A new task is built on every click because a single AsyncTask instance can be executed
        // only once.
        new AsyncTask<Void, Void, String>() {
            @Override
            public void onPreExecute() {
                AppLog.log("AboutFragment", "async onPreExecute");
                super.onPreExecute();
            }

            @Override
            public String doInBackground(Void... params) {
                AppLog.log("AboutFragment", "async doInBackground");
                // No background work is done, so onPostExecute always receives null.
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                AppLog.log("AboutFragment", "async onPostExecute");
            }
        }.execute();
    }
}
