/*
 * Holds shared download state: a static map from tag to Call, a main-looper Handler that
 * FileDownloadCallback uses to deliver results, a no-op default listener and a per-instance
 * DownloadInfo. cancel(tag) stops a running Call and removes its entry.
 */
package net.zendezo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import okhttp3.Call;

public class DownloadManager {

    /**
     * The map is static, so every instance sees the same entries.
     */
    public static HashMap<Object, Call> tasks = new HashMap<>();//保存所有的下载任务

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadListener2 defaultListener = new DownloadListener2() {
        @Override
        public void onStart() {
            //默认回调空实现
        }

        @Override
        public void onProgress(long currentLength, long totalLength, boolean done) {
            //默认回调空实现
        }

        @Override
        public void onSuccess(String filePath) {
            //默认回调空实现
        }

        @Override
        public void onError(String message) {
            //默认回调空实现
        }

        @Override
        public void onCancel() {
            //默认回调空实现
        }
    };

    public static DownloadManager instance = null;

    public DownloadInfo info = new DownloadInfo();


    /**
     * Fixed log tag used by DownloadManager and FileDownloadCallback.
     */
    public static String getTag() {
        return "b";
    }

    /**
     * Logs that downloads started by owner are being debugged.
     */
    public static void enableDebug(Class<?> owner) {
        Log.d(getTag(), "debug on for " + owner.getName());
    }

    
    public static void cancel(Object tag) {
        try {
        if(tasks!=null) {
            // A missing tag, or a null Call stored under it, leaves the map untouched; any
            // exception is swallowed.
            if (tasks.size() > 0 && tasks.containsKey(tag)) {
                Call task = tasks.get(tag);
                if (task != null) {
                    // A call cancelled before its response reaches FileDownloadCallback.onFailure,
                    // where call.isCanceled() maps it to onCancel.
                    if (!task.isCanceled())
                        task.cancel();
                    tasks.remove(tag);
                }
            }
        }}catch (Exception ex){}
    }
}
