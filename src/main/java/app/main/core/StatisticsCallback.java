/*
 * Handles the reply to a statistics request sent through OkHttp and turns every outcome except
 * success into one text message for the MessageListener. A transport failure, a non-200 code, a
 * JSON parse error or a status other than 20000 each end in listener.onMessage. A 20000 status
 * only logs the device id. The listener is also cast to ToastCallback to reach its activity, so it
 * must be one or the cast throws.
 */
package app.main.core;

import android.util.Log;

import com.xz.tk118.ToastCallback;

import java.io.IOException;

import app.update.NetworkErrorHelper;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsCallback implements okhttp3.Callback {

    public final MessageListener listener;

    /**
     * The helper argument is not kept; only the listener is stored.
     */
    public StatisticsCallback(NetworkErrorHelper activity, MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        listener.onMessage(NetworkErrorHelper.getErrorMessage(((ToastCallback) listener).activity.serverClient, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.code()==200){
            String body = response.body().string();
            Log.d("统计",body);
            try {
                // 创建JSONObject对象
                JSONObject jsonObject = new JSONObject(body);
                // 从JSONObject中获取键值对
                int status = jsonObject.getInt("status");
                // getString throws when "message" is absent, so even a 20000 reply without it
                // lands in the catch and is reported.
                String message = jsonObject.getString("message");
                if(status==20000) {
                    Log.d("版本信息2", DeviceUtils.getDeviceId(((ToastCallback) listener).activity));
                } else {
                    listener.onMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onMessage(e.getMessage());
            }
        } else {
            response.close();
            listener.onMessage(response.code() + ":" + response.message());
        }
    }
}
