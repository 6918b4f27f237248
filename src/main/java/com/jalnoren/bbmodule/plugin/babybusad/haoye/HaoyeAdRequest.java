/*
 * Lazily created singleton that starts an H5 ad html request through HaoyeApi and forwards the
 * outcome. All pages fetched become listener.onSuccess, a failed page becomes listener.onError,
 * and success for a single page is ignored. The holder class creates INSTANCE on the first
 * getInstance call.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import android.app.Activity;

import java.util.List;

/**
 * 发起H5广告请求
 */
public class HaoyeAdRequest {

	private HaoyeAdRequest() {
	}

	public static synchronized HaoyeAdRequest getInstance() {
		return HaoyeAdRequestHolder.INSTANCE;
	}

	/**
	 * 请求url（请求id为id）的广告html，结果交给listener
	 */
	public void buildHaoye(Activity activity, String url, String id, final IHaoyeAd.onHaoyeGetAllHtmlSucessListener listener) {
		HaoyeApi api = new HaoyeApi(activity, url, id);
		api.setAdvertisementListener(new HaoyeApi.AdvertisementListener() {
			@Override
			public void onGetHtmlSucess(String requestUrl) {
			}

			@Override
			public void onGetAllHtmlSucess(List<String> responseHtmls) {
				listener.onSuccess(responseHtmls);
			}

			@Override
			public void onGetHtmlError(String requestUrl) {
				listener.onError();
			}
		});
	}

	private static class HaoyeAdRequestHolder {
		private static final HaoyeAdRequest INSTANCE = new HaoyeAdRequest();
	}
}
