/*
 * Sends asynchronous requests through one shared OkHttpClient built in the static initializer.
 * Results reach the caller's okhttp3.Callback on an OkHttp worker thread, not the UI thread.
 */
package app.update;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 封装的网络请求方法 需要okhttp库支持
 */
public class ApiClient {

	public static OkHttpClient client;
	static {
		 client = new OkHttpClient().newBuilder()
				 .connectTimeout(15L, TimeUnit.SECONDS) //设置连接超时时间
				 .readTimeout(20L, TimeUnit.SECONDS) //设置读取超时时间
				 .writeTimeout(60L,TimeUnit.SECONDS) //设置写入超时时间
				 .build();
	}

	//post提交部分数据
	public static void post(String url, String appId, okhttp3.Callback callback) {
		// The form always carries device=2, plus the given id as device_code.
		FormBody body = new FormBody.Builder().add("device","2").add("device_code", appId).build();
		Request r = new Request.Builder().url(url).post(body).build();
		client.newCall(r).enqueue(callback);
	}

	//get提交
	public static void get(String url, okhttp3.Callback callback) {
		Request r = new Request.Builder().url(url).build();
		client.newCall(r).enqueue(callback);
	}

}
