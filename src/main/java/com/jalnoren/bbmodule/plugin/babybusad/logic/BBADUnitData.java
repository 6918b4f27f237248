/*
 * Holder for one ad as parsed from the server. Fields are package-private, so BBADSystem reads
 * them directly; the setters serve the parser, and a few public getters serve other packages.
 * getADData writes most fields back out under the server's snake_case names, but weight, top and
 * showType are stored without being included there.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

/**
 * 单个广告的数据（字段对应服务器的广告数据）
 */
public class BBADUnitData {

	/**
	 * A string, compared as text against the int ids of listings.
	 */
	String id;
	String adID;
	int adType;
	String name;
	/**
	 * A value of 2 (SOURCE_WEB) means url is an H5 request address handled by HaoyeADSystem.
	 */
	int source;
	String url;
	String detail;
	/**
	 * The url that the video ad view loads and that VideoAdActivity receives as "detailurl".
	 */
	String detailUrl;
	int promotionType;
	String openUrl;
	String openSkUrl;
	String appName;
	String appKey;
	int sort;
	String ext1;
	String ext2;
	String ext3;
	/**
	 * Passed to the BBAdView and to VideoAdActivity under the key "exprosureurl".
	 */
	String exposureUrl;
	String sk;
	String umKey;
	int openType;
	int weight;
	int top;
	int showType;
	int materialType;
	String textSource;
	/**
	 * Passed to BBBannerAdview together with the banner's id.
	 */
	String h5Data;

	public void setId(String id) {
		this.id = id;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setPromotionType(int promotionType) {
		this.promotionType = promotionType;
	}

	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	public void setOpenSkUrl(String openSkUrl) {
		this.openSkUrl = openSkUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public void setExposureUrl(String exposureUrl) {
		this.exposureUrl = exposureUrl;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public void setUmKey(String umKey) {
		this.umKey = umKey;
	}

	public String getUmKey() {
		return umKey;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public int getOpenType() {
		return openType;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setMaterialType(int materialType) {
		this.materialType = materialType;
	}

	public void setTextSource(String textSource) {
		this.textSource = textSource;
	}

	public void setH5Data(String h5Data) {
		this.h5Data = h5Data;
	}
}
