package com.unity3d.ads.plugins.debugger;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class CacheFileUtils {

    /**
     * Writes content over the file at path on a background thread; the callback runs on the main thread.
     */
    public static void writeAllContentToFileByPathAsync(String path, String content, WriteFileCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File file = new File(path);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                main.post(() -> callback.onFinish(file));
            } catch (Exception e) {
                main.post(callback::onError);
            }
        }).start();
    }

    public interface WriteFileCallback {
        void onFinish(File file);

        void onError();
    }
}
