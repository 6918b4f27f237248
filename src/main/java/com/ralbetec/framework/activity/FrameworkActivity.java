/*
 * Runs a Cocos2d-x game inside a letterboxed layout. init(), called from super.onCreate, picks a
 * design size, scales it uniformly to fit the display, publishes the resulting sizes in Const and
 * builds the view tree: borders on two opposite sides around a FrameLayout holding, in order, a
 * bottom view, the GL surface and a top view. onCreate then copies the published sizes into App
 * and creates the plugins. Each later lifecycle callback and activity result is forwarded to
 * BBPluginManager. Border sources must be set through the protected setters before init runs,
 * because init reads them only once.
 */
package com.ralbetec.framework.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.jalnoren.managers.BBPluginManager;
import com.jalnoren.utils.BBResources;
import com.ralbetec.framework.constant.Const;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class FrameworkActivity extends Cocos2dxActivity {

    /**
     * Set from the "TV" flag in init; in landscape mode it lowers the design height from 640 to
     * 540.
     */
    private boolean activityIsTVUsed;

    /**
     * Game view rectangle in real screen pixels, computed in init and read by the border builders
     * to size the gaps.
     */
    private float glvTop = 0;

    private float glvLeft = 0;

    private float glvWidth = 0;

    private float glvHeight = 0;

    /**
     * Each side defaults to ASSERT with a null source, which produces a plain border with no
     * image.
     */
    private FrameType leftFrameType = FrameType.ASSERT;
    private FrameType rightFrameType = FrameType.ASSERT;
    private FrameType topFrameType = FrameType.ASSERT;
    private FrameType bottomFrameType = FrameType.ASSERT;
    /**
     * Border sources for left, right, top and bottom: a String drawable name for ASSERT or an
     * Integer resource id for DRAWABLE, cast accordingly when the border is built.
     */
    private Object lfr;
    private Object rfr;
    private Object tfr;
    private Object bfr;
    /**
     * Design resolution the game is scaled from; also written back to Const as ints in init.
     */
    public static float BASE_WIDTH;
    public static float BASE_HEIGHT;

    /**
     * 边框来源类型：资源 id、按名称查找的图片或空
     */
    public enum FrameType {
        DRAWABLE, ASSERT, EMPTY
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs init(), which publishes the sizes in Const.
        super.onCreate(savedInstanceState);
        // Reads Const only after super.onCreate, so App gets the values init published rather than
        // the defaults.
        App app = App.get();
        app.mainActivity = this;
        app.baseWidth = Const.BASE_WIDTH;
        app.baseHeight = Const.BASE_HEIGHT;
        app.screenWidth = Const.SCREEN_WIDTH;
        app.screenHight = Const.SCREEN_HEIGHT;
        app.isScreenVertical = Const.SCREEN_PROTRAIT;
        // Plugins are created only after the sizes are stored in App.
        BBPluginManager.get().createPlugins();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BBPluginManager.get().onResume();
    }

    @Override
    protected void onPause() {
        // Plugins are paused before the Cocos2d-x activity pauses, the reverse of onResume.
        BBPluginManager.get().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        BBPluginManager.get().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // onFinish is sent only when the activity is really closing, not when it is destroyed for
        // a configuration change; onDestory is sent in both cases.
        if (isFinishing()) {
            BBPluginManager.get().onFinish();
        }
        BBPluginManager.get().onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BBPluginManager.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init() {
        activityIsTVUsed = ReflectFrameworkConstUtil.getStaticPropertyB_S("TV");
        // Full screen uses the screen size itself as the design size, so both ratios match and no
        // border is added; otherwise a fixed 640x960 portrait or 960x640 (TV: 960x540) landscape
        // design is used.
        if (Const.FULL_SCREEN) {
            BASE_WIDTH = Const.SCREEN_WIDTH;
            BASE_HEIGHT = Const.SCREEN_HEIGHT;
        } else if (Const.SCREEN_PROTRAIT) {
            BASE_WIDTH = 640;
            BASE_HEIGHT = 960;
        } else {
            BASE_WIDTH = 960;
            if (activityIsTVUsed)
                BASE_HEIGHT = 540;
            else
                BASE_HEIGHT = 640;
        }
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight;
        // On devices whose brand is "MBX", a reported height below 720 is treated as 720 for the
        // layout maths.
        if ((android.os.Build.BRAND.equals("MBX")) && dm.heightPixels < 720) {
            realHeight = 720;
        } else {
            realHeight = dm.heightPixels;
        }
        // Float division, since BASE_WIDTH is a float; the smaller ratio decides the uniform scale
        // so the game fits on both axes.
        final float ratioWidth = realWidth / BASE_WIDTH;
        final float ratioHeight = realHeight / BASE_HEIGHT;

        int orientation = 0;

        // Example, 1280x720 landscape with 960x640 design: ratioWidth 1.333 > ratioHeight 1.125,
        // so height fills 720, width becomes (int)(1.125*960)=1080 and glvLeft=(1280-1080)/2=100,
        // leaving 100 px borders left and right.
        if (ratioWidth > ratioHeight) {
            orientation = LinearLayout.HORIZONTAL;
            glvHeight = realHeight;
            glvWidth = (int) (ratioHeight * BASE_WIDTH);
            glvTop = 0;
            glvLeft = (realWidth - glvWidth) / 2;
        } else if (ratioWidth < ratioHeight) {
            orientation = LinearLayout.VERTICAL;
            glvWidth = realWidth;
            glvHeight = (int) (ratioWidth * BASE_HEIGHT);
            glvTop = (realHeight - glvHeight) / 2;
            glvLeft = 0;
        } else {
            // Same aspect ratio: no borders are added
            orientation = -1;
            glvHeight = realHeight;
            glvWidth = realWidth;
        }
        // Published values are truncated to ints; other code reads the game view's position and
        // size from these fields.
        Const.BASE_WIDTH = (int) BASE_WIDTH;
        Const.BASE_HEIGHT = (int) BASE_HEIGHT;
        Const.SCREEN_WIDTH = realWidth;
        Const.SCREEN_HEIGHT = realHeight;
        Const.GAMEVIEW_LEFT_MARGIN = (int) glvLeft;
        Const.GAMEVIEW_TOP_MARGIN = (int) glvTop;
        Const.GAMEVIEW_WIDTH = (int) glvWidth;
        Const.GAMEVIEW_HEIGHT = (int) glvHeight;
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(orientation);
        rootLayout.setLayoutParams(llp);
        // The root view's id is looked up by name so other code can find it.
        rootLayout.setId(BBResources.getIdentifier(this, "jalnoren_root_view", "id"));
        // The first border must be added before the game frame and the second after it, because
        // the LinearLayout places children in add order; this is what centres the game view.
        if (orientation == LinearLayout.HORIZONTAL) {
            addLeftBord(rootLayout);
        } else if (orientation == LinearLayout.VERTICAL) {
            addTopBord(rootLayout);
        }
        FrameLayout frameLayout = new FrameLayout(this);
        // The borders beside the game view already place it at glvLeft, glvTop, so it takes no margins.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) glvWidth, (int) glvHeight);
        frameLayout.setLayoutParams(flp);
        rootLayout.addView(frameLayout);

        // FrameLayout draws children in add order, so the bottom view sits behind the GL surface
        // and the top view above it.
        addBottomVideoLayout(frameLayout);
        addSurfaceViewLayout(frameLayout);
        addTopVideoLayout(frameLayout);

        if (orientation == LinearLayout.HORIZONTAL) {
            addRightBord(rootLayout);
        } else if (orientation == LinearLayout.VERTICAL) {
            addBottomBord(rootLayout);
        }
        setContentView(rootLayout);
    }

    /**
     * Full-size layer under the game surface, given the id found under the name
     * "jalnoren_bottom_view".
     */
    private void addBottomVideoLayout(FrameLayout frameLayout) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout bottomView = new FrameLayout(this);
        bottomView.setId(BBResources.getIdentifier(this, "jalnoren_bottom_view", "layout"));
        bottomView.setLayoutParams(flp);
        frameLayout.addView(bottomView);
    }

    /**
     * Wraps the GL surface in its own full-size FrameLayout between the bottom and top layers and
     * stores it in mGLSurfaceView for the Cocos2d-x base class.
     */
    private void addSurfaceViewLayout(FrameLayout frameLayout) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout surFaceFl = new FrameLayout(this);
        surFaceFl.setLayoutParams(flp);
        frameLayout.addView(surFaceFl);

        mGLSurfaceView = this.onCreateView();
        surFaceFl.addView(mGLSurfaceView);
        // A transparent surface format lets the bottom layer show through wherever the game draws
        // nothing.
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // RGB 565 colour with no alpha bits, a 16-bit depth buffer and an 8-bit stencil buffer;
        // GLSurfaceView requires this chooser to be set before its renderer is.
        mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
    }

    /**
     * Full-size layer drawn over the game surface, given the id found under the name
     * "jalnoren_top_view".
     */
    public void addTopVideoLayout(FrameLayout frameLayout) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout topView = new FrameLayout(this);
        topView.setId(BBResources.getIdentifier(this, "jalnoren_top_view", "layout"));
        topView.setLayoutParams(flp);
        frameLayout.addView(topView);
    }

    /**
     * 左边框
     */
    protected void setLeftFrame(Object object, FrameType frameType) {
        leftFrameType = frameType;
        lfr = object;
    }

    /**
     * 右边框
     */
    protected void setRightFrame(Object object, FrameType frameType) {
        rightFrameType = frameType;
        rfr = object;
    }

    /**
     * 上边框
     */
    protected void setTopFrame(Object object, FrameType frameType) {
        topFrameType = frameType;
        tfr = object;
    }

    /**
     * 下边框
     */
    protected void setBottomFrame(Object object, FrameType frameType) {
        bottomFrameType = frameType;
        bfr = object;
    }

    /**
     * Builds the left border as wide as half the horizontal gap and as tall as the game view,
     * reading the display width again rather than using init's local value.
     */
    private void addLeftBord(LinearLayout rootLayout) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;
        // Both branches build the same border; the frame type alone chooses between no image, a
        // named drawable and a resource id.
        if (Const.SCREEN_PROTRAIT) {
            if (FrameType.EMPTY == leftFrameType) {
                rootLayout
                        .addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == leftFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, (String) lfr));
            } else if (FrameType.DRAWABLE == leftFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, (Integer) lfr));
            }
        } else {
            if (FrameType.EMPTY == leftFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == leftFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, (String) lfr));
            } else if (FrameType.DRAWABLE == leftFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, (Integer) lfr));
            }
        }
    }

    /**
     * Builds the right border with the same size as the left one, so both together fill realWidth
     * minus glvWidth.
     */
    private void addRightBord(LinearLayout rootLayout) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;
        if (Const.SCREEN_PROTRAIT) {
            if (FrameType.EMPTY == rightFrameType) {
                rootLayout
                        .addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == rightFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, (String) rfr));
            } else if (FrameType.DRAWABLE == rightFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, (Integer) rfr));
            }
        } else {
            if (FrameType.EMPTY == rightFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == rightFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, (String) rfr));
            } else if (FrameType.DRAWABLE == rightFrameType) {
                rootLayout.addView(createBoard(0, 0, (realWidth - glvWidth) / 2, glvHeight, (Integer) rfr));
            }
        }
    }

    /**
     * Builds the top border as wide as the game view and half the vertical gap tall, using the
     * display height as reported, without the MBX adjustment made in init.
     */
    private void addTopBord(LinearLayout rootLayout) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;
        if (Const.SCREEN_PROTRAIT) {
            if (FrameType.EMPTY == topFrameType) {
                rootLayout
                        .addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == topFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, (String) tfr));
            } else if (FrameType.DRAWABLE == topFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, (Integer) tfr));
            }
        } else {
            if (FrameType.EMPTY == topFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == topFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, (String) tfr));
            } else if (FrameType.DRAWABLE == topFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, (Integer) tfr));
            }
        }
    }

    /**
     * Builds the bottom border with the same size as the top one, using the bottom type and
     * source.
     */
    private void addBottomBord(LinearLayout rootLayout) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;
        if (Const.SCREEN_PROTRAIT) {
            if (FrameType.EMPTY == bottomFrameType) {
                rootLayout
                        .addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == bottomFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, (String) bfr));
            } else if (FrameType.DRAWABLE == bottomFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, (Integer) bfr));
            }
        } else {
            if (FrameType.EMPTY == bottomFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == bottomFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, (String) bfr));
            } else if (FrameType.DRAWABLE == bottomFrameType) {
                rootLayout.addView(createBoard(0, 0, glvWidth, (realHeight - glvHeight) / 2, (Integer) bfr));
            }
        }
    }

    /**
     * Border from a resource id applied as the background, so the image is stretched to the border
     * size; the margins passed here are always 0.
     */
    private ImageView createBoard(float topMargin, float leftMargin, float frBWidth,
                                  float frBHeight, int source) {
        // FrameLayout params added to a LinearLayout are converted by the parent, keeping the
        // width, height and margins.
        FrameLayout.LayoutParams b = new FrameLayout.LayoutParams((int) frBWidth,
                (int) frBHeight);
        b.topMargin = (int) topMargin;
        b.leftMargin = (int) leftMargin;
        ImageView board = new ImageView(this);
        board.setLayoutParams(b);
        board.setBackgroundResource(source);
        return board;
    }

    /**
     * Builds a border view from a drawable looked up by name and decoded into a bitmap. With no
     * name (an EMPTY border, or ASSERT with no name set) the board stays plain.
     */
    private ImageView createBoard(float topMargin, float leftMargin, float frBWidth,
                                  float frBHeight, String drawableName) {
        FrameLayout.LayoutParams b = new FrameLayout.LayoutParams((int) frBWidth,
                (int) frBHeight);
        b.topMargin = (int) topMargin;
        b.leftMargin = (int) leftMargin;
        ImageView board = new ImageView(this);
        board.setLayoutParams(b);
        if (drawableName == null) {
            return board;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB 565 halves the memory per pixel compared with ARGB 8888, which is acceptable since
        // the borders need no alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;// 设置图片可以被回收
        opt.inInputShareable = true;// 和Options.inPurgeable配合使用
        // The name is resolved to an id of type "drawable" and read as a raw stream, so the file
        // is decoded as stored, without density scaling.
        InputStream is = this.getResources().openRawResource(BBResources
                .getIdentifier(this, drawableName, "drawable"));
        Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
        // The stream is closed once decoding is done; a failure to close is only printed and the
        // border is still built.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is set as a background, so it is stretched to fill the border's width and
        // height.
        board.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bm));
        return board;
    }
}
