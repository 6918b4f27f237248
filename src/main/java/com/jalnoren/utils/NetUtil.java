/*
 * Sends GET and POST string requests through one lazily created Volley RequestQueue shared by all
 * callers, and reports Wi-Fi state through HaoyeUtility. Listeners receive either the response
 * body or a VolleyError. Volley delivers both on the main thread, which is why the tests idle the
 * main looper to see answers.
 */
package com.jalnoren.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.haoye.HaoyeUtility;

import java.util.Map;

/**
 * 网络请求（Volley）
 */
public class NetUtil {

	private RequestQueue mRequestQueue;

	private NetUtil() {
	}

	public static synchronized NetUtil get() {
		return NetUtilHolder.INSTANCE;
	}

	/**
	 * synchronized so two first callers on different threads cannot create two queues. The
	 * application context keeps the queue from holding an activity.
	 */
	private synchronized RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mRequestQueue;
	}

	public void volleyGet(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		getRequestQueue(context).add(new StringRequest(Request.Method.GET, url, listener, errorListener));
	}

	/**
	 * POST表单参数params（可为null）
	 */
	public void volleyPost(Context context, String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Volley reads getParams when it builds the body and sends the pairs form-encoded. A null
		// or empty map sends no body.
		getRequestQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	public boolean isWiFiActive() {
		return HaoyeUtility.isWifiOk(App.get());
	}

	private static class NetUtilHolder {
		private static final NetUtil INSTANCE = new NetUtil();
	}
}
