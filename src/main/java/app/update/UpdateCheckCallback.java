/*
 * Handles the update-check reply. It cuts the first {...} span out of the body, reads five fields
 * and passes them to InitResultListener.handleInitResponse on OkHttp's thread. Failures and parse
 * errors instead post a ConfigErrorToast to the handler activity's UI thread, carrying text from
 * NetworkErrorHelper or from the exception.
 */
package app.update;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckCallback implements okhttp3.Callback {

    public final NetworkErrorHelper.InitCallback listener;

    /**
     * The helper argument is not kept. The listener must be an InitResultListener, or the cast throws.
     */
    public UpdateCheckCallback(NetworkErrorHelper activity, NetworkErrorHelper.InitCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        InitResultListener handler = (InitResultListener) listener;
        handler.activity.runOnUiThread(new ConfigErrorToast(handler, NetworkErrorHelper.getErrorMessage(handler.activity.serverClient, e)));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        //异步线程，不能操作UI
        String body = response.body().string();
        // 取以"{"开头 "}"结尾的部分，JSON里面的嵌套不能使用这个处理
        try {
            // With no braces in the body, the indices are -1 and 0, and substring throws
            // StringIndexOutOfBoundsException, which the catch below turns into a toast. The HTTP
            // status code is never checked.
            String j = body.substring(body.indexOf("{"), (body.indexOf("}") + 1));
            // 创建JSONObject对象
            JSONObject jsonObject = new JSONObject(j);
            // 从JSONObject中获取键值对
            int is_update = jsonObject.getInt("is_update");
            String version = jsonObject.getString("version");
            String downUrl = jsonObject.getString("downUrl");
            String apiUrl = jsonObject.getString("apiUrl");
            String describe = jsonObject.getString("describe");
            ((InitResultListener) listener).handleInitResponse(version, is_update, describe, downUrl, apiUrl);
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            InitResultListener handler = (InitResultListener) listener;
            handler.activity.runOnUiThread(new ConfigErrorToast(handler, e.getMessage()));
        }
    }
}
