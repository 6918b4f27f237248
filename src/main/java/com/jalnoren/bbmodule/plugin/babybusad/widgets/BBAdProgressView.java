/*
 * Shows one line of status text at the bottom-left of the ad area: either a loading percentage or
 * a countdown before the video starts. The text is a label looked up by resource name, followed by
 * the number. Margins and text size scale with the shared frame width unit.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.utils.BBResources;

public class BBAdProgressView extends RelativeLayout {

    private TextView mTextView;

    public BBAdProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public BBAdProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public BBAdProgressView(Context context) {
        super(context);
        init(context, null, -1);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(BBResources.getIdentifier(getContext(), "bb_bbad_progress_view", "layout"), this);
        mTextView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_progress_view_textview", "id"));
        // With a unit of 10 px the text sits 50 px from the left and 50 / 3 = 16 px above the
        // bottom, because integer division drops the fraction.
        int left = PluginJalnorenAd.AD_FRAME_WIDTH_UNIT * 5;
        RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView.leftMargin = left;
        paramsTextView.bottomMargin = left / 3;
        paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mTextView.setLayoutParams(paramsTextView);
        // setTextSize with one argument takes scaled pixels. A unit of 10 gives 10 * 3 / 2 = 15;
        // an odd unit such as 3 gives 9 / 2, which truncates to 4.
        mTextView.setTextSize(PluginJalnorenAd.AD_FRAME_WIDTH_UNIT * 3 / 2);
    }

    /**
     * 显示
     */
    public void show() {
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 影藏
     */
    public void hide() {
        if (isShowing()) {
            setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示
     *
     * @return
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 更新加载进度
     *
     * @param progress
     */
    public void updateLoadingProgress(int progress) {
        // Both update methods replace the whole text, so only the latest progress or countdown is
        // shown.
        mTextView.setText(getContext().getString(BBResources.getIdentifier(getContext(), "bbad_loading", "string")) + " " + progress + "%");
    }

    /**
     * 更新剩余时间
     *
     * @param deltaTime 剩余时间
     */
    public void updateVideoCountDown(int deltaTime) {
        // deltaTime is shown as whole seconds, so 5 gives the label followed by 5s.
        mTextView.setText(getContext().getString(BBResources.getIdentifier(getContext(), "bbad_video_will_start_in", "string")) + " " + deltaTime + "s");
    }

}
