// Stand-in for ToastUtils (not served): shows a real Toast on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;
    private static Handler handler;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void show(CharSequence text) {
        if (application == null) throw new IllegalStateException("ToastUtils has not been initialized");
        // Always LENGTH_SHORT here, while ToastUtils itself picks a long duration for longer text.
        handler.post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int id) {
        show(application.getResources().getText(id));
    }
}
