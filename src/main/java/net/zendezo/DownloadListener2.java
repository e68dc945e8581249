/*
 * Download callbacks. FileDownloadCallback and ProgressSource invoke them through main-looper
 * Handlers, so in those paths they run on the UI thread.
 */
package net.zendezo;

abstract public class DownloadListener2 {

    public abstract void onStart();//下载开始

    
    public abstract void onProgress(long currentLength, long totalLength, boolean done);//进度, 已下载长度和总长度

    
    public abstract void onSuccess(String filePath);//下载成功回调

    public abstract void onError(String message);//下载失败回调

    public abstract void onCancel();//下载取消回调
}
