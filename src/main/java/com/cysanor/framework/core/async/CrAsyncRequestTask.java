package com.cysanor.framework.core.async;

import android.os.AsyncTask;

/**
 * Runs mainBackgroundJob() on a background thread and hands its result to the CrAsyncRequest set
 * with setAsyncRequest. A cancelled task completes nothing.
 */
public abstract class CrAsyncRequestTask extends AsyncTask<Void, Void, Object> {

    private CrAsyncRequest asyncRequest;

    public abstract Object mainBackgroundJob();

    public void setAsyncRequest(CrAsyncRequest asyncRequest) {
        this.asyncRequest = asyncRequest;
    }

    public void execute() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    public void forceCancel(boolean mayInterruptIfRunning) {
        cancel(mayInterruptIfRunning);
    }

    @Override
    protected Object doInBackground(Void... params) {
        return mainBackgroundJob();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (asyncRequest != null) {
            asyncRequest.complete(result);
        }
    }
}
