/*
 * Stand-in for the Baidu Mobads SDK's banner view (an ad service this project cannot reach): a
 * plain 320x50 dp box that shows a placeholder in place of an ad.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, String adPlaceId) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (50 * density));
        setText("Ad (Baidu Mobads placeholder)");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
        setGravity(Gravity.CENTER);
    }

    /** The app id is only used by the real SDK's server requests. */
    public static void setAppSid(Context context, String appSid) {
    }
}
