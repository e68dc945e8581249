/*
 * OkHttp callback that decodes a successful response into a bitmap and saves it as a JPEG through
 * MediaStore in a DCIM subfolder, under the given fileName. The ContentResolver comes from the
 * helper's context. Success is posted to the activity's UI thread as a SaveCompleteRunnable,
 * reached by casting the SaveErrorListener to ToastErrorCallback. Insert and write errors, a
 * non-2xx status and transport failures each reach that callback's onError. If writing fails after
 * the MediaStore row was created, that row is deleted so that no empty image entry is left behind.
 */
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

import com.xz.tk118.ToastErrorCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.main.core.SaveErrorListener;
import okhttp3.Call;
import okhttp3.Response;

public class ImageDownloadCallback implements okhttp3.Callback {
    public final NetworkErrorHelper helper;
    public final SaveErrorListener callback;
    public final String url;
    public final String fileName;

    public ImageDownloadCallback(NetworkErrorHelper networkErrorHelper, SaveErrorListener errorCallback, String url, String fileName) {
        this.helper = networkErrorHelper;
        this.callback = errorCallback;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        OutputStream outputStream = null;
        Log.d("xiazai", "请求成功了" + this.url);
        // Only 200–299 responses are decoded; any other code closes the response and reports
        // "code：message".
        if (200 <= response.code() && response.code() <= 299) {
            InputStream inputStream = response.body().byteStream();
            // The whole body is decoded into memory before anything is written, and the input
            // stream is closed right after decoding.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            
            // The result is a relative path such as "DCIM/49tk", which is used below as the
            // MediaStore RELATIVE_PATH.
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
            
            // These columns describe the new image row: the title and display name both use
            // fileName, DATE_TAKEN is the current time in milliseconds, and the MIME type is fixed
            // to JPEG to match the compression below.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, this.fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, this.fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath);

            ContentResolver contentResolver = helper.context.getContentResolver();
            Uri uri = null;

            try {
                // insert creates the row and returns its Uri, and openOutputStream then opens that
                // Uri to receive the image bytes.
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                outputStream = contentResolver.openOutputStream(uri);
                
                // Quality 100 is the top of the 0–100 range that Bitmap.compress accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                Log.d("xiazai", "下载成功" + uri);
                helper.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                
                final SaveErrorListener errorCallback = this.callback;
                ToastErrorCallback toastErrorCallback = (ToastErrorCallback) errorCallback;
                toastErrorCallback.bridge.getActivity().runOnUiThread(new SaveCompleteRunnable(toastErrorCallback));
            } catch (Exception exception) {
                exception.printStackTrace();
                
                // uri is non-null only if insert succeeded, so the half-written row is removed
                // only in that case.
                if (uri != null) {
                    contentResolver.delete(uri, null, null);
                }
                
                SaveErrorListener errorCallback = this.callback;
                String errorMessage = exception.getMessage();
                ((ToastErrorCallback) errorCallback).onError(errorMessage);
            } finally {
                // recycle frees the bitmap's pixel memory once the save has finished or failed.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                
                // The stream is closed again here to cover paths where the try block threw before
                // its own close; a failure at this point is also reported through onError.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        
                        SaveErrorListener errorCallback = this.callback;
                        String errorMessage = ioe.getMessage();
                        ((ToastErrorCallback) errorCallback).onError(errorMessage);
                    }
                }
            }
        } else {
            response.close();
            SaveErrorListener errorCallback = this.callback;
            String errorMessage = "" + response.code() + "：" + response.message();
            ((ToastErrorCallback) errorCallback).onError(errorMessage);
        }

    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Log.d("xiazai", "请求失败了");
        SaveErrorListener errorCallback = this.callback;
        // NetworkErrorHelper turns the transport failure into text before it reaches onError.
        String errorMessage = NetworkErrorHelper.getErrorMessage(this.helper, exception);
        ((ToastErrorCallback) errorCallback).onError(errorMessage);
    }

}
