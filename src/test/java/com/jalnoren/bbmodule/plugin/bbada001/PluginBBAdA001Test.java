/*
 * Checks the banner plugin that places one of two ad views at the bottom of the main screen. The
 * ad appears only after a delay, hides and shows again with the activity's pause and resume, and
 * leaves on removeAd or when the activity is destroyed. Which view class appears depends on
 * whether the and_baiduappx_apikey metadata is present.
 */
package com.jalnoren.bbmodule.plugin.bbada001;

import static com.jalnoren.Launcher.launch;
import static com.jalnoren.Launcher.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.appx.BDBannerAd;
import com.baidu.mobads.AdView;
import com.jalnoren.app.App;
import com.ralbetec.framework.activity.FrameworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginBBAdA001Test {

    private static final String PLUGIN = "com.jalnoren.bbmodule.plugin.bbada001.PluginBBAdA001";

    private static View shownAd(ActivityController<FrameworkActivity> controller) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // Only the last content child is checked, so the ad must be the view most recently added.
        return last instanceof BDBannerAd || last instanceof AdView ? last : null;
    }

    @Test
    public void anAdShowsAfterTheDelayAtItsPlaceAndGoesAway() throws Exception {
        ActivityController<FrameworkActivity> controller = launch();
        PluginBBAdA001 plugin = plugin(PLUGIN);
        plugin.addAd(5);
        // Idling 999 ms and then 1 ms more pins the delay at exactly 1000 ms: nothing shows at 999
        // ms, and the ad shows at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
        assertNull(shownAd(controller));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        View ad = shownAd(controller);
        assertEquals(BDBannerAd.class, ad.getClass());
        // Position 5 places the ad at the bottom centre.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);

        controller.pause();
        // Pausing hides the ad with GONE, and resuming makes it visible again.
        assertEquals(View.GONE, ad.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, ad.getVisibility());

        plugin.removeAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownAd(controller));
        // After removeAd and an idle of the main looper, the view is fully detached.
        assertNull(ad.getParent());
    }

    @Test
    public void withoutTheFirstViewsKeysTheSecondViewShows() throws Exception {
        ActivityController<FrameworkActivity> controller = launch();
        // Without this key the plugin shows AdView instead of BDBannerAd.
        App.get().METADATA.remove("and_baiduappx_apikey");
        ((PluginBBAdA001) plugin(PLUGIN)).addAd(1);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(AdView.class, shownAd(controller).getClass());
        // Destroying the activity takes the ad off the content view.
        controller.pause().stop().destroy();
        assertNull(shownAd(controller));
    }
}
