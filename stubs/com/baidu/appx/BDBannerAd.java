/*
 * Stand-in for the Baidu AppX ad SDK's banner (an ad service this project cannot reach): a plain
 * 320x50 dp box that shows a placeholder in place of an ad.
 */
package com.baidu.appx;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BDBannerAd extends TextView {

    public BDBannerAd(Activity activity, String apiKey, String adId) {
        super(activity);
        setText("Ad (Baidu AppX placeholder)");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        setGravity(Gravity.CENTER);
    }

    /** Any size type gives the 320x50 dp banner box. */
    public void setAdSize(int size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (50 * density));
    }
}
