/*
 * Callback pair for an H5 ad request: every html page on success, or a single error.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import java.util.List;

/**
 * H5广告的回调接口
 */
public interface IHaoyeAd {

	/** 取得所有渠道的广告html */
	interface onHaoyeGetAllHtmlSucessListener {
		void onSuccess(List<String> responseHtmls);

		void onError();
	}
}
