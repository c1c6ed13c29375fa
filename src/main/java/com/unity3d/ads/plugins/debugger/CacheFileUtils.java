/*
 * Writes a string as UTF-8 to a file on a new worker thread and reports the outcome back on the
 * main thread.
 */
package com.unity3d.ads.plugins.debugger;

import com.unity3d.ads.plugins.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class CacheFileUtils {

    /**
     * Writes content over the file at path on a background thread; the callback runs on the main thread.
     */
    public static void writeAllContentToFileByPathAsync(String path, String content, WriteFileCallback callback) {
        Handler.postWork(() -> {
            try {
                File file = new File(path);
                // FileOutputStream truncates an existing file, so the new content replaces it
                // wholly; a missing parent directory throws and ends in onError.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                // The callback is posted rather than run on the worker, so it may touch views.
                Handler.postMain(() -> callback.onFinish(file));
            } catch (Exception e) {
                Handler.postMain(callback::onError);
            }
        });
    }

    public interface WriteFileCallback {
        void onFinish(File file);

        void onError();
    }
}
