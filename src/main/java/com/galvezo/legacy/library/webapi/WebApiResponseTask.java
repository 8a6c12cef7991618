package com.galvezo.legacy.library.webapi;

import android.os.AsyncTask;

/**
 * Runs getResponse off the main thread and hands its result to the registered listener on the main
 * thread. A task with no listener just runs. A cancelled task calls no listener.
 */
public abstract class WebApiResponseTask<T> extends AsyncTask<Void, Void, T> {

    private WebApiResponseTaskListener<T> mListener;

    /**
     * Blocking work, run on a background thread.
     */
    public abstract T getResponse();

    public void registerListener(WebApiResponseTaskListener<T> listener) {
        mListener = listener;
    }

    @Override
    protected T doInBackground(Void... params) {
        return getResponse();
    }

    @Override
    protected void onPostExecute(T result) {
        if (mListener != null) {
            mListener.onLoadComplete(0, result);
        }
    }
}
