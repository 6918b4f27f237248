/*
 * One entry of a per-type listing. BBADSystem matches its id against ad ids as text and, when
 * checkInstall is 1, drops the ad while package appKey is installed.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

/**
 * 广告列表中的一项：广告id、应用包名、是否检查已安装
 */
public class BBADListingUnitData {

	int id;
	String appKey;
	/** 1：应用已安装时不展示 */
	int checkInstall;

	public void setId(int id) {
		this.id = id;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCheckInstall(int checkInstall) {
		this.checkInstall = checkInstall;
	}
}
