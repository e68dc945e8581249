package app.update;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.xz.tk118.NoWhiteActivity.ImageDownloadBridge.ToastErrorCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDownloadCallback implements m.g {
    public final NetworkErrorHelper helper;
    public final ErrorCallback callback;
    public final String url;
    public final String fileName;

    public ImageDownloadCallback(NetworkErrorHelper networkErrorHelper, ErrorCallback errorCallback, String url, String fileName) {
        this.helper = networkErrorHelper;
        this.callback = errorCallback;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void a(m.f call, m.g0 response) throws IOException {
        OutputStream outputStream = null;
        Log.d("xiazai", "请求成功了" + this.url);
        if (200 <= response.e && response.e <= 299) {
            InputStream inputStream = response.h.e();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            
            String folderPath = Environment.DIRECTORY_DCIM + File.separator + "49tk";
            Log.i("xiazai", "文件夹目录 >>>" + folderPath);
            File folder = new File(folderPath);
            if (!folder.exists()) {
                try {
                    folder.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            Log.d("xiazai", "文件名字 >>>" + this.fileName);
            
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, this.fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, this.fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, this.fileName);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath);

            ContentResolver contentResolver = helper.context.getContentResolver();
            Uri uri = null;

            try {
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                outputStream = contentResolver.openOutputStream(uri);
                
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                Log.d("xiazai", "下载成功" + uri);
                helper.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                
                final ErrorCallback errorCallback = this.callback;
                uri.getPath();
                ToastErrorCallback toastErrorCallback = (ToastErrorCallback) errorCallback;
                toastErrorCallback.bridge.activity.runOnUiThread(new ErrorToastRunnable(toastErrorCallback));
            } catch (Exception exception) {
                exception.printStackTrace();
                
                if (uri != null) {
                    contentResolver.delete(uri, null, null);
                }
                
                ErrorCallback errorCallback = this.callback;
                String errorMessage = exception.getMessage();
                ((ToastErrorCallback) errorCallback).onError(errorMessage);
            } finally {
                bitmap.recycle();
                
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        
                        ErrorCallback errorCallback = this.callback;
                        String errorMessage = ioe.getMessage();
                        ((ToastErrorCallback) errorCallback).onError(errorMessage);
                    }
                }
            }
        } else {
            ErrorCallback errorCallback = this.callback;
            String errorMessage = "" + response.e + "：" + response.c;
            ((ToastErrorCallback) errorCallback).onError(errorMessage);
        }

    }

    @Override
    public void b(m.f call, IOException exception) {
        Log.d("xiazai", "请求失败了");
        ErrorCallback errorCallback = this.callback;
        String errorMessage = NetworkErrorHelper.getErrorMessage(this.helper, exception);
        ((ToastErrorCallback) errorCallback).onError(errorMessage);
    }

}
