/*
 * Robolectric tests that start FrameworkActivity on screens of fixed size and check how its root
 * LinearLayout fits the game view to the design size. A screen wider than the design gets side
 * borders, a taller one gets top and bottom borders, and when the ratios match the root has a
 * single child. The activity reads static Const flags at setup, so each test sets them before
 * setupActivity. The mdpi qualifiers make 1 dp one pixel, so the dp sizes in them are the pixel
 * sizes checked.
 */
package com.ralbetec.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnoren.app.App;
import com.jalnoren.utils.BBResources;
import com.ralbetec.framework.constant.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FrameworkActivityTest {

    /** A main screen whose borders are set empty before init, as a game's subclass does. */
    public static class EmptyBorderActivity extends FrameworkActivity {
        @Override
        public void init() {
            // Set before super.init() so that the borders it builds are of type EMPTY; the test
            // below expects them sized but with no background.
            setTopFrame(null, FrameType.EMPTY);
            setBottomFrame(null, FrameType.EMPTY);
            super.init();
        }
    }

    @After
    public void resetConst() {
        Const.FULL_SCREEN = false;
        Const.SCREEN_PROTRAIT = false;
        Const.TV = false;
    }

    private static ViewGroup root(FrameworkActivity activity) {
        return activity.findViewById(BBResources.getIdentifier(activity, "jalnoren_root_view", "id"));
    }

    private static void assertSize(int width, int height, android.view.View view) {
        assertEquals(width, view.getLayoutParams().width);
        assertEquals(height, view.getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void widerScreenGetsLeftAndRightBorders() {
        // The design is 960x640 (checked below). 1280x720 is wider than 3:2, so the game view is
        // scaled by height, 720/640 = 1.125, to 1080 wide, and (1280 - 1080) / 2 = 100 goes to
        // each border.
        FrameworkActivity activity = Robolectric.setupActivity(FrameworkActivity.class);
        ViewGroup root = root(activity);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) root).getOrientation());
        assertEquals(3, root.getChildCount());
        assertSize(100, 720, root.getChildAt(0));
        assertSize(1080, 720, root.getChildAt(1));
        assertSize(100, 720, root.getChildAt(2));
        // laid out, the game view starts after the left border and the right border ends the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, root.getChildAt(1).getLeft());
        assertEquals(1180, root.getChildAt(2).getLeft());
        assertEquals(100, Const.GAMEVIEW_LEFT_MARGIN);
        assertEquals(1080, Const.GAMEVIEW_WIDTH);
        // bottom layer, surface view, top layer
        ViewGroup game = (ViewGroup) root.getChildAt(1);
        assertEquals(BBResources.getIdentifier(activity, "jalnoren_bottom_view", "layout"), game.getChildAt(0).getId());
        assertEquals(BBResources.getIdentifier(activity, "jalnoren_top_view", "layout"), game.getChildAt(2).getId());
        App app = App.get();
        assertEquals(activity, app.mainActivity);
        assertEquals(960, app.baseWidth);
        assertEquals(640, app.baseHeight);
        assertEquals(1280, app.screenWidth);
        assertEquals(720, app.screenHight);
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-port-mdpi")
    public void tallerScreenGetsTopAndBottomBorders() {
        // 720x1280 is taller than 3:2, so the scale is by width, 720/960 = 0.75, giving 480 high
        // and (1280 - 480) / 2 = 400 for the top border.
        FrameworkActivity activity = Robolectric.setupActivity(FrameworkActivity.class);
        ViewGroup root = root(activity);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) root).getOrientation());
        assertEquals(3, root.getChildCount());
        assertSize(720, 400, root.getChildAt(0));
        assertSize(720, 480, root.getChildAt(1));
        assertEquals(400, Const.GAMEVIEW_TOP_MARGIN);
    }

    @Test
    @Config(qualifiers = "w900dp-h1200dp-port-mdpi")
    public void portraitDesignOnAWiderScreenGetsSideBorders() {
        // With SCREEN_PROTRAIT the expected sizes fit a 640x960 design: scaled by height, 1200/960
        // = 1.25, it is 800 wide, leaving (900 - 800) / 2 = 50 per side.
        Const.SCREEN_PROTRAIT = true;
        ViewGroup root = root(Robolectric.setupActivity(FrameworkActivity.class));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) root).getOrientation());
        assertSize(50, 1200, root.getChildAt(0));
        assertSize(800, 1200, root.getChildAt(1));
        assertSize(50, 1200, root.getChildAt(2));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void tvUsesSixteenByNineAndNeedsNoBorders() {
        // With TV the design height is 540, so with a 960 width the design is 16:9 like the
        // 1280x720 screen, and the game view fills it with no borders.
        Const.TV = true;
        FrameworkActivity activity = Robolectric.setupActivity(FrameworkActivity.class);
        assertEquals(540, Const.BASE_HEIGHT);
        assertEquals(1, root(activity).getChildCount());
        assertEquals(1280, Const.GAMEVIEW_WIDTH);
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-port-mdpi")
    public void emptyBordersInPortraitAreSizedAndPlain() {
        Const.SCREEN_PROTRAIT = true;
        // The 640x960 design scaled by 720/640 = 1.125 is 1080 high, leaving 100 for each empty
        // border.
        FrameworkActivity activity = Robolectric.setupActivity(EmptyBorderActivity.class);
        ViewGroup root = root(activity);
        assertEquals(3, root.getChildCount());
        assertSize(720, 100, root.getChildAt(0));
        assertSize(720, 1080, root.getChildAt(1));
        assertSize(720, 100, root.getChildAt(2));
        assertEquals(null, root.getChildAt(0).getBackground());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void fullScreenTakesTheBaseSizeFromConst() {
        // Full screen takes the design size from SCREEN_WIDTH and SCREEN_HEIGHT, so setting them
        // to the screen size leaves no room for borders.
        Const.FULL_SCREEN = true;
        Const.SCREEN_WIDTH = 1280;
        Const.SCREEN_HEIGHT = 720;
        FrameworkActivity activity = Robolectric.setupActivity(FrameworkActivity.class);
        assertEquals(1280, Const.BASE_WIDTH);
        assertEquals(1, root(activity).getChildCount());
        assertEquals(720, Const.GAMEVIEW_HEIGHT);
    }
}
