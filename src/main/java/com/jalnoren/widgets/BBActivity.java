/*
 * Abstract activity that sets the view from initContentView() as its content in onCreate, right
 * after super.onCreate. It also offers an empty hook, onResumeByOtherActivity, for subclasses.
 */
package com.jalnoren.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 界面基类：onCreate时以initContentView()为内容视图
 */
public abstract class BBActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, including recreation after a configuration change, so
		// initContentView must build a fresh view each time.
		setContentView(initContentView());
	}

	public abstract View initContentView();

	/**
	 * 从其他界面（如浏览器）返回时调用
	 */
	public void onResumeByOtherActivity() {
	}
}
