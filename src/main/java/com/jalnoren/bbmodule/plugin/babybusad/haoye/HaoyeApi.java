/*
 * Fills device, screen, network and id values into a template URL, fetches it with Volley, and
 * pulls an HTML snippet out of the JSON reply, wrapping it in a minimal page. The constructor
 * seeds the id list with one id and starts the first request immediately. Each reply's HTML is
 * appended to responseHtmls. When the reply for the last id arrives, the whole list goes to
 * onGetAllHtmlSucess; otherwise the next id is requested. The template URL and the activity are
 * static, so all static helpers use the values of the most recently constructed instance.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnoren.app.App;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.StringUtil;
import com.jalnoren.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HaoyeApi {
	private static Activity activity;
	
	/**
	 * Despite its name, this list holds request ids; the constructor puts exactly one id in it.
	 */
	private List<String>advertisementUrls = new ArrayList<String>();//存放各个渠道的请求id
	private List<String> responseHtmls = new ArrayList<String>();//存放所有返回的html
	
	private static final String _dvt = "_dvt";
	private static final String _cr = "_cr";
	private static final String _mk = "_mk";
	private static final String _os = "_os";
	private static final String _osv = "_osv";
	private static final String _hwv = "_hwv";
	private static final String _h = "_h";
	private static final String _w = "_w";
	private static final String _pxr = "_pxr";
	private static final String _ct = "_ct";
	private static final String _ifa = "_ifa";
	private static final String _reqid = "_reqid";
	
	//当前请求的id
	private String requstid;
	
	/**
	 * Static and shared by all instances; every constructor overwrites it.
	 */
	private static String requestUrl;
	
	private static final String SunLingBaseAdavertisemtnUrl =  "http://203.0.113.10/x?_t=30&_m=905_1822_105-1116";
	
	/**
	 * Index into advertisementUrls of the next id to request; it advances even when an id is
	 * skipped.
	 */
	private int curPosition;
	
	private AdvertisementListener listener;
	
	/**
	 * The network request starts before the constructor returns, so a listener set afterwards is
	 * not in place when the request is sent.
	 */
	public HaoyeApi(Activity act, String requestUrl, String requestID){
		activity = act;
		requstid = requestID;
		this.requestUrl = requestUrl;
		advertisementUrls.clear();//清空
		advertisementUrls.add(requstid);
		curPosition = 0;
		responseHtmls.clear();//清空
		requestNextAdvertisementData(act);
	}
	
	/**
	 * 创建广告的请求地址
	 * @param activity
	 * @return
	 */
	public static String createSunLingAdavertisementUrl(Activity activity) {
		// Each "jalnoren_" placeholder in the template is replaced by its value through
		// StringUtil.replace; "jalnoren_hwv" is always replaced with an empty string.
		String url = requestUrl;
		Map<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("jalnoren_dvt", getDvt());
		replaceMap.put("jalnoren_cr", get_cr());
		replaceMap.put("jalnoren_mk", getMk());
		replaceMap.put("jalnoren_md", getMd());
		replaceMap.put("jalnoren_os", getOS());
		replaceMap.put("jalnoren_osv", getOsv());
		replaceMap.put("jalnoren_hwv", "");//没有地方获取
		replaceMap.put("jalnoren_h", getH(activity));
		replaceMap.put("jalnoren_w", getW(activity));
		replaceMap.put("jalnoren_pxr", getPxr(activity));
		replaceMap.put("jalnoren_ct", getCt(activity));
		replaceMap.put("jalnoren_ifa", getIfa());
		replaceMap.put("jalnoren_did", getDid());//设备号
		replaceMap.put("jalnoren_mac", getMac());
		replaceMap.put("jalnoren_lat", getLat());
		replaceMap.put("jalnoren_lon", getLon());
		replaceMap.put("jalnoren_ort", getOrt());
		replaceMap.put("jalnoren_reqid", getReqid());
		url = StringUtil.replace(url, replaceMap);
		return url;
	}
	
	/**
	 * start with sunling
	 * @param activity
	 * @param listener
	 * @param errorlistener
	 */
	public void getSunLingAdavertismentInfo(Activity activity, Response.Listener<String> listener, Response.ErrorListener errorlistener) {
		String url = createSunLingAdavertisementUrl(activity);
		NetUtil.get().volleyGet(activity, url, listener, errorlistener);
	}
	
	/**
	 * 判断服务器数据是否正确
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public boolean isResponseError(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		// Only a resstatus of -1 counts as an error; a missing key gives optInt 0, so
		// getResponseHtml's parsing decides instead.
		return json.optInt("resstatus") == -1;
	}

	/**
	 * 获取广告具体的代码
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public String getResponseHtml(String response) throws JSONException {
		String sourceCode = "";
		JSONObject jsonObject = new JSONObject(response);
		JSONObject adspaces = jsonObject.getJSONObject("adspaces");
		// The reply is keyed by the request id: adspaces, then the id, then ad, then html_snippet.
		// A missing level at any point throws JSONException.
		JSONObject requestid = adspaces.getJSONObject(requstid);
		JSONObject ad = requestid.getJSONObject("ad");
		sourceCode = jointCode(ad.get("html_snippet").toString());
		return sourceCode;
	}
	
	/**
	 * 拼接代码
	 * @param sourceCode
	 * @return
	 */
	public String jointCode(String sourceCode){
		// The zero body margin lets the snippet fill the WebView without a border.
		String code = "<html><head></head><body style=\"margin:0px;\">" + sourceCode + "</body></ html>";
		return code;
	}
	
	/**
	 * 获取请求的html
	 */
	public void getAdvertisementHtml(final Activity activity){
		final String url = createSunLingAdavertisementUrl(activity);
		NetUtil.get().volleyGet(activity, url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if(isResponseError(response)){//服务器返回数据错误
								if(listener != null){
									listener.onGetHtmlError(url);
								}
							}else{
								String responseHtml = getResponseHtml(response);//获取返回的html代码
								responseHtmls.add(responseHtml);
								if(listener != null){
									listener.onGetHtmlSucess(url);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(listener != null){
								listener.onGetHtmlError(url);
							}
						} finally{
							// Runs after success, a server error and a JSON failure alike. With
							// one id, the list size is 1 and lastIndexOf returns 0, so
							// onGetAllHtmlSucess fires even when that reply failed, possibly with
							// an empty list.
							if(advertisementUrls.lastIndexOf(requstid) == (advertisementUrls.size() - 1)){
								if(listener != null){
									listener.onGetAllHtmlSucess(responseHtmls);
								}
							}else{
								//继续下一个
								requestNextAdvertisementData(activity);
							}
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(listener != null){
							listener.onGetHtmlError(url);
						}
					}
				});
	}
	
	/**
	 * 请求下一个广告数据
	 */
	public void requestNextAdvertisementData(Activity activity){
		// Requires curPosition to be less than the list size; the constructor calls this with 0.
		// An empty id is skipped without any request, so no callback ever fires for it.
		String id = advertisementUrls.get(curPosition);
		if(!TextUtils.isEmpty(id)){
			getAdvertisementHtml(activity);
		}
		curPosition = curPosition + 1;
	}
	
	/**
	 * 返回所有返回的html
	 * @return
	 */
	public List<String > getResponseHtmls(){
		return responseHtmls;
	}
	
	/**
	 * 包装所有渠道获取的html信息
	 */
	public interface AdvertisementListener{
		/**
		 * 获取html成功
		 */
		void onGetHtmlSucess(String requestUrl);
		/**
		 * 获取到所有的渠道html
		 */
		void onGetAllHtmlSucess(List<String> responseHtmls);
		/**
		 * 获取html_snippet失败
		 */
		void onGetHtmlError(String requestUrl);
	}
	
	public void setAdvertisementListener(AdvertisementListener listener){
		this.listener = listener;
	}
	
	public static String getDvt(){
		// Device type code: "3" for tablets and "2" otherwise.
		return App.get().isTablet() ? String.valueOf(3) : String.valueOf(2);
	}
	
	public static String get_cr(){
		return App.get().getCarrier();
	}
	
	public static String getOS(){
		return "Android";
	}
	
	public static String getOsv(){
		return App.get().getDeviceOperationVersion();
	}
	
	public static String getMk(){
		return Build.MANUFACTURER;
	}
	
	public static String getMd(){
		// Removes spaces from the model name, so "Pixel 7" becomes "Pixel7" in the query string.
		return Build.MODEL.replaceAll(" ", "");
	}
	
	public static String getHwv(){
		return Build.HARDWARE;
	}
	
	/**
	 * getH, getW and getPxr each read fresh DisplayMetrics from the default display of the given
	 * activity.
	 */
	public static String getH(Activity activity){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return String.valueOf(displayMetrics.heightPixels);
	}
	
	public static String getW(Activity activity){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return String.valueOf(displayMetrics.widthPixels);
	}
	
	public static String getPxr(Activity activity){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return String.valueOf(displayMetrics.density);
	}
	
	public static String getCt(Activity activity){
		// Connection type code: 2 when Wi-Fi is up (checked first), 5 for cellular, 0 when neither
		// is available.
		return String.valueOf(HaoyeUtility.isWifiOk(activity) ? 2 : (HaoyeUtility.isCellOk(activity) ? 5 : 0));
	}
	
	public static String getIfa(){
		return App.get().getAndroidID();
	}
	
	public static String getReqid(){
		return App.get().getUUID();
	}
	
	public static String getDid() {
		return App.get().getIMEI();
	}
	
	public static String getMac(){
		return UIUtil.getDeviceMacAddress();
	}
	
	public static String getLat(){
		return App.get().getLat();
	}
	
	public static String getLon(){
		return App.get().getLon();
	}
	
	public static String getOrt(){
		// Always "1", whatever the actual screen orientation.
		return String.valueOf(1);
	}
}
