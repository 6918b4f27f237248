/*
 * Keeps one BBADGroupData per ad type in a 12-slot array indexed by type number, with slot 0
 * unused. Each setter fills one fixed slot.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

/**
 * 全部广告数据：每种类型一组，下标为广告类型（1开机 … 11推送）
 */
public class BBADWholeData {

	private BBADGroupData[] groups = new BBADGroupData[12];

	public void setStartup(BBADGroupData group) {
		groups[1] = group;
	}

	public void setShutdown(BBADGroupData group) {
		groups[2] = group;
	}

	public void setInfix(BBADGroupData group) {
		groups[3] = group;
	}

	public void setInside1(BBADGroupData group) {
		groups[4] = group;
	}

	public void setInside2(BBADGroupData group) {
		groups[5] = group;
	}

	public void setInside3(BBADGroupData group) {
		groups[6] = group;
	}

	public void setBanner(BBADGroupData group) {
		groups[7] = group;
	}

	public void setVideo(BBADGroupData group) {
		groups[8] = group;
	}

	public void setTransition(BBADGroupData group) {
		groups[9] = group;
	}

	public void setPause(BBADGroupData group) {
		groups[10] = group;
	}

	public void setPush(BBADGroupData group) {
		groups[11] = group;
	}

	/**
	 * 类型type的广告组，没有时为空组
	 */
	public BBADGroupData getGroup(int type) {
		// Types outside 1 to 11, and slots never set, get a fresh empty group, so callers never
		// see null. Because that group is new on each call, setting rules on it changes nothing
		// stored.
		BBADGroupData group = type > 0 && type < groups.length ? groups[type] : null;
		return group == null ? new BBADGroupData() : group;
	}
}
