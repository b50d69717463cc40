// Stand-in for TaskScheduler's Task (com.silencedut:taskscheduler, no longer served): work done on
// the calling (background) thread, its result handed to onSuccess on the main thread.
package com.silencedut.taskscheduler;

import android.os.Handler;
import android.os.Looper;

public abstract class Task<R> implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract R doInBackground();

    public void onSuccess(R result) {
    }

    @Override
    public final void run() {
        final R result = doInBackground();
        MAIN.post(() -> onSuccess(result));
    }
}
