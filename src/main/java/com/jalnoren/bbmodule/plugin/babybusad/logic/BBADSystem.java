/*
 * Singleton that serves ads by type. startUp fetches the whole ad set, requestAdListing can narrow
 * a type to a server listing, and the query and banner calls pick ads from the filtered list in
 * turn using a per-type index. Video ads go through VideoAdActivity, whose state reaches this
 * class through registerVideoAdActivity, pauseAD and stopAD. handleDataADfromType uploads playback
 * stats for the current video ad. Until startUp's response is parsed, every type has an empty
 * group and no ad.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.activity.VideoAdActivity;
import com.jalnoren.bbmodule.plugin.babybusad.data.DataADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.haoye.HaoyeADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.widgets.BBAdView;
import com.jalnoren.bbmodule.plugin.babybusad.widgets.BBBannerAdview;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告系统：获取广告数据，按类型轮流提供广告，播放视频广告、横幅广告并上传播放数据
 * 广告类型：1开机 2关机 3插屏 4内页1 5内页2 6内页3 7横幅 8视频 9过场 10暂停 11推送
 */
public class BBADSystem {

	public static final int TYPE_STARTUP = 1;
	public static final int TYPE_SHUTDOWN = 2;
	public static final int TYPE_BANNER = 7;
	public static final int TYPE_VIDEO = 8;

	/** 网页来源：url为H5广告请求地址 */
	public static final int SOURCE_WEB = 2;

	/**
	 * Replaced whole when a startUp response parses; a failed parse keeps the previous data.
	 */
	private BBADWholeData mWholeData = new BBADWholeData();
	/**
	 * Listing per type; a type with no entry is served from the whole data unfiltered.
	 */
	private SparseArray<ArrayList<BBADListingUnitData>> mListings = new SparseArray<ArrayList<BBADListingUnitData>>();
	/**
	 * Rotation position per type, indexed by type number, so types must be 0 to 11.
	 */
	private int[] mNextIndex = new int[12];
	/**
	 * The video ad last sent to play; handleDataADfromType uploads stats for it, and stopAD clears
	 * it.
	 */
	private BBADUnitData mUnitDataCurrent;
	private VideoAdActivity mVideoAdActivity;
	/**
	 * Set by pauseAD. While mVideoAdActivity is still registered, playAD brings that activity back
	 * instead of taking a new ad.
	 */
	private boolean isPaused;
	/**
	 * Non-null from the moment a banner view is created until removeBBBanner clears it. While set,
	 * addBannerAd creates no second view.
	 */
	private BBBannerAdview mBannerAdview;

	private BBADSystem() {
	}

	public static synchronized BBADSystem get() {
		return BBADSystemHolder.INSTANCE;
	}

	/**
	 * 启动广告系统并获取广告数据
	 */
	public void startUp() throws JSONException {
		// mainActivity must already be set. The other two ad systems are started before the fetch
		// is sent.
		Activity activity = App.get().mainActivity;
		HaoyeADSystem.getInstance().startUp(activity);
		DataADSystem.getInstance().startUp(activity);
		String url = UrlUtil.getURL4JalnorenManager() + "api.php?s=Ad/get_ad/app_key/" + PluginJalnorenAd.AD_APPKEY + "/platform/2";
		NetUtil.get().volleyGet(activity, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// A parse error leaves the old data and skips the startup hand-off below.
					mWholeData = BBADDataParser.parse(response);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Only the url of the first web-source startup ad is passed to HaoyeADSystem.
				for (BBADUnitData unit : mWholeData.getGroup(TYPE_STARTUP).data) {
					if (unit.source == SOURCE_WEB) {
						HaoyeADSystem.getInstance().addStartup(unit.url);
						break;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * 获取指定类型的广告列表，之后只提供列表中的广告
	 */
	public void requestAdListing(final int type) {
		// The response replaces any earlier listing for this type. Until it arrives, the type is
		// served unfiltered.
		String url = UrlUtil.getURL4JalnorenManager() + "api.php?s=Ad/get_listing/type/" + type + "/app_key/" + PluginJalnorenAd.AD_APPKEY;
		NetUtil.get().volleyGet(App.get().mainActivity, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Shutdown listings use their own parser; every other type shares
					// parseListing.
					if (type == TYPE_SHUTDOWN) {
						mListings.put(type, BBADDataParser.parseListingShutdown(response));
					} else {
						mListings.put(type, BBADDataParser.parseListing(response));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * 可展示的广告：有列表时只取列表中的，跳过需检查安装且已安装的应用
	 */
	private ArrayList<BBADUnitData> getAvailableADData(int type) {
		// getGroup never returns null, so an unknown type yields an empty list.
		ArrayList<BBADUnitData> all = mWholeData.getGroup(type).data;
		ArrayList<BBADListingUnitData> listing = mListings.get(type);
		if (listing == null) {
			return all;
		}
		ArrayList<BBADUnitData> result = new ArrayList<BBADUnitData>();
		// The result keeps the order of the whole data, not the order of the listing.
		for (BBADUnitData unit : all) {
			for (BBADListingUnitData item : listing) {
				// Listing ids are ints and ad ids are strings, so they are compared as text:
				// listing id 12 matches ad "12" but not "012". With a listing entry {id 12,
				// checkInstall 1, appKey P}, ad 12 is dropped while package P is installed.
				if (String.valueOf(item.id).equals(unit.id) && !(item.checkInstall == 1 && isInstalled(item.appKey))) {
					result.add(unit);
					break;
				}
			}
		}
		return result;
	}

	private boolean isInstalled(String packageName) {
		try {
			// Throws NameNotFoundException when the package is absent, which is what makes the
			// method return false.
			App.get().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 指定类型的下一个广告，advance为true时轮到下一个
	 */
	private BBADUnitData getNextADData(int type, boolean advance) {
		ArrayList<BBADUnitData> ads = getAvailableADData(type);
		if (ads.isEmpty()) {
			return null;
		}
		// The index wraps on the current list size, which can shrink once a listing arrives. With
		// 3 ads and a stored 5, index is 5 % 3 = 2; advancing stores 3, which wraps to 0 on the
		// next call.
		int index = mNextIndex[type] % ads.size();
		// hasAd looks without advancing, so hasAd followed by getADData yields the ad hasAd saw,
		// provided the list has not changed in between.
		if (advance) {
			mNextIndex[type] = index + 1;
		}
		return ads.get(index);
	}

	public boolean hasAd(int type) {
		return getNextADData(type, false) != null;
	}

	/**
	 * 下一个广告的数据（JSON，字段名同服务器），没有时为""
	 */
	public String getADData(int type) {
		// Advances the rotation, so repeated calls step through the type's ads.
		BBADUnitData unit = getNextADData(type, true);
		if (unit == null) {
			return "";
		}
		// JSONObject.put with a null value removes the key, so null string fields are left out of
		// the JSON instead of being written as null.
		JSONObject json = new JSONObject();
		try {
			json.put("id", unit.id).put("ad_id", unit.adID).put("ad_type", unit.adType).put("name", unit.name)
					.put("source", unit.source).put("url", unit.url).put("detail", unit.detail)
					.put("detail_url", unit.detailUrl).put("promotion_type", unit.promotionType)
					.put("open_url", unit.openUrl).put("open_sk_url", unit.openSkUrl).put("app_name", unit.appName)
					.put("app_key", unit.appKey).put("sort", unit.sort).put("ext1", unit.ext1).put("ext2", unit.ext2)
					.put("ext3", unit.ext3).put("exposure_url", unit.exposureUrl).put("sk", unit.sk)
					.put("um_key", unit.umKey).put("open_type", unit.openType).put("material_type", unit.materialType)
					.put("text_source", unit.textSource).put("h5_data", unit.h5Data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 播放指定类型的广告（视频广告）
	 */
	public void playAD(int type) {
		// Only video ads are played; any other type is ignored.
		if (type != TYPE_VIDEO) {
			return;
		}
		// Resume path: after pauseAD, if the activity is still registered it is moved to the
		// front, and no new ad is taken.
		if (isPaused && mVideoAdActivity != null) {
			isPaused = false;
			Intent intent = new Intent(App.get().mainActivity, VideoAdActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			App.get().mainActivity.startActivity(intent);
			return;
		}
		// With no video ad available, getNextADDataVideo returns null and playNextADDataVideo does
		// nothing.
		playNextADDataVideo(getNextADDataVideo());
	}

	public BBADUnitData getNextADDataVideo() {
		return getNextADData(TYPE_VIDEO, true);
	}

	/**
	 * 播放视频广告：已有视频广告界面时在其中播放，否则打开视频广告界面
	 */
	public void playNextADDataVideo(BBADUnitData unit) {
		if (unit == null) {
			return;
		}
		mUnitDataCurrent = unit;
		// If an ad activity is registered, the new ad is loaded into its BBAdView. Otherwise a new
		// VideoAdActivity gets the ad through intent extras, and Start reads the adid extra back.
		if (mVideoAdActivity != null) {
			BBAdView adView = mVideoAdActivity.getBBAdView();
			adView.setAdID(unit.id);
			adView.setExprosureUrl(unit.exposureUrl);
			adView.setOpenUrl(unit.openUrl);
			adView.setOpenType(unit.openType);
			adView.setUrl(unit.detailUrl);
		} else {
			Intent intent = new Intent(App.get().mainActivity, VideoAdActivity.class);
			intent.putExtra("adid", unit.id);
			intent.putExtra("detailurl", unit.detailUrl);
			intent.putExtra("exprosureurl", unit.exposureUrl);
			intent.putExtra("openurl", unit.openUrl);
			intent.putExtra("opentype", unit.openType);
			App.get().mainActivity.startActivity(intent);
		}
	}

	public BBADUnitData getUnitDataCurrent() {
		return mUnitDataCurrent;
	}

	public void registerVideoAdActivity(VideoAdActivity activity) {
		mVideoAdActivity = activity;
		// A new registration clears any earlier pause.
		isPaused = false;
	}

	public void pauseAD(int type) {
		isPaused = true;
	}

	public void stopAD(int type) {
		// Clearing both fields means later stats uploads are skipped and the next playAD opens a
		// new activity.
		mVideoAdActivity = null;
		mUnitDataCurrent = null;
		isPaused = false;
	}

	/**
	 * 上传当前广告的播放数据（上传规则为1时）
	 */
	public void handleDataADfromType(int type, long totalTime, long playTime, long clickTime,
			boolean completed, boolean clicked, boolean viewed) {
		// Nothing is sent without a current ad or unless the type's uploadRule is 1. With no data
		// loaded, getGroup's empty group has rule 0.
		if (mUnitDataCurrent == null || mWholeData.getGroup(type).uploadRule != 1) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", mUnitDataCurrent.id);
		params.put("ad_type", String.valueOf(type));
		params.put("total_time", String.valueOf(totalTime));
		params.put("play_time", String.valueOf(playTime));
		params.put("click_time", String.valueOf(clickTime));
		// Booleans are sent as "1" or "0".
		params.put("is_completed", completed ? "1" : "0");
		params.put("is_clicked", clicked ? "1" : "0");
		params.put("is_viewed", viewed ? "1" : "0");
		NetUtil.get().volleyPost(App.get().mainActivity, UrlUtil.getURL4JalnorenManager() + "api.php?s=Ad/upload_data",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * 显示下一个横幅广告：网页来源交给HaoyeADSystem，其余以BBBannerAdview显示
	 */
	public void addBannerAd(final Integer layout) {
		// Looks first without advancing; a web-source banner goes to HaoyeADSystem and the
		// rotation is not moved here.
		BBADUnitData unit = getNextADData(TYPE_BANNER, false);
		if (unit == null) {
			return;
		}
		if (unit.source == SOURCE_WEB) {
			HaoyeADSystem.getInstance().addBanner(layout);
			return;
		}
		// Advances the rotation only for banners that BBBannerAdview will show.
		getNextADData(TYPE_BANNER, true);
		final JSONObject params = new JSONObject();
		try {
			// Objects.toString turns null strings into "", so every key is present here, unlike in
			// getADData.
			params.put("appName", Objects.toString(unit.appName, "")).put("appKey", Objects.toString(unit.appKey, ""))
					.put("appLink", Objects.toString(unit.openUrl, "")).put("umKey", Objects.toString(unit.umKey, ""))
					.put("openType", unit.openType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final BBADUnitData banner = unit;
		final Activity activity = App.get().mainActivity;
		// The view is built on the UI thread. If a banner view already exists, this ad is dropped
		// even though the rotation has advanced.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBannerAdview == null) {
					mBannerAdview = new BBBannerAdview(activity);
					mBannerAdview.setParams(params.toString(), banner.id, banner.h5Data, layout);
					mBannerAdview.loadAd();
				}
			}
		});
	}

	public void removeBBBanner() {
		App.get().mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a banner that was added is removed, but the field is cleared either way so
				// the next addBannerAd can create one.
				if (mBannerAdview != null && mBannerAdview.isAddAdSuccess()) {
					PluginJalnorenAd.removeADView(App.get().mainActivity, mBannerAdview);
				}
				mBannerAdview = null;
			}
		});
	}

	/**
	 * 下一个网页来源横幅广告的请求地址，没有时为""
	 */
	public String getADData4WebSource() {
		// Advances the banner rotation even when the ad is not web-source and "" is returned.
		BBADUnitData unit = getNextADData(TYPE_BANNER, true);
		return unit != null && unit.source == SOURCE_WEB ? unit.url : "";
	}

	private static class BBADSystemHolder {
		private static final BBADSystem INSTANCE = new BBADSystem();
	}
}
