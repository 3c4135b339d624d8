// Stand-in for the Facebook SDK 3 Graph requests, which can't be had here: runs requests and calls back on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    public void execute() {
        // Requests run on the main thread, while the SDK's AsyncTask runs them in the background.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Request request : requests) request.executeAndWait();
        });
    }
}
