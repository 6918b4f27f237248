/*
 * Mutable bean for one notification's content and action: title and intro for display, a link, a
 * string type code, and the target app's package and name. Every field stays null until set, and
 * nothing here checks the type value.
 */
package com.jalnoren.bbmodule.plugin.notification.po;

/**
 * 通知信息：标题、简介、链接、类型（0打开游戏 1下载 2打开链接）、应用包名与名称
 */
public class NotificationInfo {

	private String title;
	private String intro;
	private String link;
	private String type;
	private String appKey;
	private String appName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
