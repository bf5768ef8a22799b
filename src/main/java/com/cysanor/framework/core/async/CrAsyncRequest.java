package com.cysanor.framework.core.async;

import com.cysanor.framework.core.general.support.CrCallBack;

/**
 * The handle of one background job: its completion callback gets the job's result on the main thread.
 */
public class CrAsyncRequest {

    private CrCallBack completionCallback;

    public void setCompletionCallback(CrCallBack completionCallback) {
        this.completionCallback = completionCallback;
    }

    void complete(Object result) {
        if (completionCallback != null) {
            completionCallback.callback(result, 0);
        }
    }
}
