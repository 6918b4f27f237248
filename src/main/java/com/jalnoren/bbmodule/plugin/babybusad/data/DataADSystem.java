/*
 * Sends a one-time device report to a remote endpoint. After a delay, and only if the stored
 * "sendresult" value is not "1", it builds a small JSON body holding an OS code and a device id.
 * It then asks the first endpoint whether logging is wanted, and if the answer is "1" it posts the
 * body to the second endpoint and stores the returned status. The single shared instance keeps the
 * activity and the JSON string between the delayed handler message and the two chained network
 * callbacks, so initData must run before uploadData reads dataStr.
 */
package com.jalnoren.bbmodule.plugin.babybusad.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnoren.app.App;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataADSystem {
	
	private static final String URL01 = "http://ad-data.example/api.php?s=Init/is_log_dsn";
	private static final String URL02 = "http://ad-data.example/api.php?s=Init/add_log_dsn";
	
	/**
	 * Starts as an empty JSON object and is replaced by initData just before each upload attempt.
	 */
	private String dataStr = "{}";
	private Activity activity = null;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, which is the thread
	 * making the first getInstance call; that thread must therefore have a Looper.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				String result = readSendResult("sendresult");
				// Only the exact stored status "1" stops the flow; a missing or different value
				// repeats the whole check-and-post on every startUp.
				if (!"1".equals(result)) {
					initData();//初始化数据
					uploadData();//上传数据
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		};
	};
	
	private DataADSystem(){}
	
	/**
	 * 单例模式
	 * @return
	 */
	public static synchronized DataADSystem getInstance(){
		return DataADSystemHolder.INSTANCE;
	}
	
	/**
	 * 延迟5秒启动
	 * @param act
	 */
	public void startUp(Activity act) throws JSONException{
		activity = act;
		// The message content is ignored by the handler; calling startUp twice queues two full
		// runs.
		mHandler.sendEmptyMessageDelayed(0, 5000);//延迟5秒
	};
	
	private void initData() throws JSONException {
		JSONObject dataJson = new JSONObject();
		dataJson.put("os", "2");
		String imei = App.get().getIMEI();
		String androidId = App.get().getAndroidID();
		String did = null;
		// Uses the IMEI when it is non-null and non-empty, and falls back to the Android ID
		// otherwise.
		if(imei != null && !"".equals(imei)){
			did = imei;
		}else{
			did = androidId;
		}
		dataJson.put("dsn", did);
		dataStr = dataJson.toString();
	};
	
	private void uploadData(){
		NetUtil.get().volleyGet(activity, URL01, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Expects a reply shaped like {"data":{"is_log":...}}; any other shape
							// throws JSONException and ends the flow without posting.
							String isLog = new JSONObject(response).getJSONObject("data").getString("is_log");
							if("1".equals(isLog)){
								Map<String, String> paramsMap = new HashMap<String, String>();
								paramsMap.put("data", dataStr);
			            		NetUtil.get().volleyPost(activity, URL02, 
			            				paramsMap, 
			            				new Response.Listener<String>() {
					            			  
			            					@Override
			            					public void onResponse(String response) {
			            						try {
													String result = new JSONObject(response).getString("status");
													// This stored status is what the handler compares
													// with "1" on later startUp calls.
													writeSendResult("sendresult", result);
												} catch (JSONException e) {
													e.printStackTrace();
												}
			            					}
					            		},
					            		new Response.ErrorListener() {
					            			  
			            					@Override
			            					public void onErrorResponse(VolleyError error) {
			            					}
					            	});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	};
	
	private String readSendResult(String key){
		String value = KeyChainUtil.get().getKeyChain(key);
		return value;
	};
	
	private void writeSendResult(String key, String value){
		KeyChainUtil.get().setKeyChain(key, value);
	};
	
	/**
	 * The instance is created when this holder class is first loaded, that is, on the first
	 * getInstance call.
	 */
	private static class DataADSystemHolder{
		private static final DataADSystem INSTANCE = new DataADSystem();
	}
}
