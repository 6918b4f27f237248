/*
 * Holds one ad type's server group: its ad list plus show and upload rules. data starts as an
 * empty list, so iterating a group nobody filled yields nothing.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

import java.util.ArrayList;

/**
 * 一种类型的广告：广告列表与展示、上传规则
 */
public class BBADGroupData {

	ArrayList<BBADUnitData> data = new ArrayList<BBADUnitData>();
	int showRule;
	/** 1：上传播放数据 */
	int uploadRule;

	public void setData(ArrayList<BBADUnitData> data) {
		this.data = data;
	}

	public void setShowRule(int showRule) {
		this.showRule = showRule;
	}

	public void setUploadRule(int uploadRule) {
		this.uploadRule = uploadRule;
	}
}
