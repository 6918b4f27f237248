/*
 * Immutable pair of screen height and design width, taken once when a plugin is created.
 */
package com.jalnoren.bbmodule.plugin.base.po;

/**
 * 插件使用的尺寸：屏幕高度与设计宽度
 */
public class PluginPo {

	private int screen_height;
	private int base_width;

	public PluginPo(int screen_height, int base_width) {
		this.screen_height = screen_height;
		this.base_width = base_width;
	}

	public int getScreen_height() {
		return screen_height;
	}

	public int getBase_width() {
		return base_width;
	}
}
