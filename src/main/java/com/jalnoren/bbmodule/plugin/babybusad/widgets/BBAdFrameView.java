/*
 * Builds the ad playback frame: it inflates a layout resource looked up by name into this
 * RelativeLayout, then places a close button in the bottom-right corner, sized from the shared
 * frame width unit. A click on that button is passed to the close listener set from outside. show,
 * hide and isShowing switch the frame between VISIBLE and GONE.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.utils.BBResources;

/**
 * 播放框形成的控件
 * <p>
 * 用于视频播放的容器：包含关闭广告时按钮
 */
public class BBAdFrameView extends RelativeLayout {

    private Activity act;
    private IBBAd.OnAdCloseListener mOnAdCloseListener;
    private RelativeLayout mLayoutClose;

    public BBAdFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public BBAdFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public BBAdFrameView(Context context) {
        super(context);
        init(context, null, -1);
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void init(Context context, Object attrs, int defStyle) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException during construction.
        act = (Activity) context;
        // Inflating with this view as the root attaches the layout's children to the frame, which
        // lets the close button lookup that follows find them.
        LayoutInflater.from(context).inflate(BBResources.getIdentifier(getContext(), "bb_bbad_frame_view", "layout"), this);

        //加入关闭按钮
        addCloseButton();
    }

    /**
     * 加入关闭按钮
     */
    private void addCloseButton() {
        mLayoutClose = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_frame_view_btn_close", "id"));
        // All four margins equal one frame width unit and the button is ten units square, in
        // pixels; with a unit of 10 px the button is 100 by 100 px, inset 10 px from the
        // bottom-right corner.
        int right = PluginJalnorenAd.AD_FRAME_WIDTH_UNIT;
        int left = right;
        int top = left;
        int bottom = top;
        int width = PluginJalnorenAd.AD_FRAME_WIDTH_UNIT * 10;
        int height = width;
        RelativeLayout.LayoutParams paramsLayoutClose = new RelativeLayout.LayoutParams(width, height);
        paramsLayoutClose.leftMargin = left;
        paramsLayoutClose.rightMargin = right;
        paramsLayoutClose.topMargin = top;
        paramsLayoutClose.bottomMargin = bottom;
        paramsLayoutClose.addRule(ALIGN_PARENT_BOTTOM);
        paramsLayoutClose.addRule(ALIGN_PARENT_RIGHT);
        mLayoutClose.setLayoutParams(paramsLayoutClose);
        mLayoutClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener directly, so setOnAdCloseListener must have been called
                // before the button can be clicked.
                mOnAdCloseListener.onClose();
            }
        });
    }

    /**
     * 设置关闭广告时回调方法
     *
     * @param listener
     */
    public void setOnAdCloseListener(IBBAd.OnAdCloseListener listener) {
        this.mOnAdCloseListener = listener;
    }

    /**
     * 显示播放框
     */
    public void show() {
        // Visibility is only changed when it differs, so repeated show or hide calls do nothing.
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏播放框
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

}
