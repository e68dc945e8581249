/*
 * Parses an ad list response into AdItem objects, appends them to a list the caller supplies, then
 * schedules ImageLoadTask on the listener's activity UI thread. The listener is declared as
 * Callback but is always cast to ErrorDisplayer. Its onResult receives every error text: transport
 * failures, non-200 codes, a status other than 20000, and JSON errors.
 */
package app.update;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListCallback implements okhttp3.Callback {

	public final NetworkErrorHelper context;
	public final Callback listener;
	public final List items;

	public ItemListCallback(NetworkErrorHelper context, Callback listener, List items) {
		this.context = context;
		this.listener = listener;
		this.items = items;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		((ErrorDisplayer)listener).onResult(NetworkErrorHelper.getErrorMessage(context, e));
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// Any code other than 200 is reported as code:message; the body is closed unread.
		if (response.code() == 200) {
			String body = response.body().string();

			try {
				// 创建JSONObject对象
				JSONObject jsonObject = new JSONObject(body);
				// 从JSONObject中获取键值对
				int status = jsonObject.getInt("status");
				String message = jsonObject.getString("message");
				// Items are added on the OkHttp thread; the UI task is posted only after the whole
				// loop finishes.
				if (status == 20000) {
					JSONArray array = jsonObject.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject j = array.getJSONObject(i);
						int id = j.getInt("id");
						String name = j.getString("title");
						String desc = j.getString("desc");
						int type = j.getInt("type");
						int position = j.getInt("position");
						String ad_image = j.getString("ad_image");
						String ad_url = j.getString("ad_url");
						// A missing key in any entry throws JSONException. Entries before it stay
						// in items, the rest are skipped, and the error text is reported.
						items.add(new AdItem(id, name, desc, type, position, ad_image, ad_url));
					}
					((ErrorDisplayer)listener).activity.runOnUiThread(new ImageLoadTask((ErrorDisplayer)listener));
				} else {
					((ErrorDisplayer)listener).onResult(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				((ErrorDisplayer)listener).onResult(e.getMessage());
			}
		} else {
			response.close();
			((ErrorDisplayer)listener).onResult(response.code() + ":" + response.message());
		}
	}
}
