/*
 * Drives the ad plugin's banner and start-up ads under Robolectric on a 1280x720 landscape screen,
 * then checks what ends up on screen and which requests go out. setUp launches the app and fetches
 * the plugin. startUp runs the start-up ad through to its log request before any banner is asked
 * for. nextBannerIs draws banners from the plugin's rotation so that the following addBannerAd
 * shows a chosen one. shown and find look for the resulting view among the main screen's content
 * children and among views added as windows of their own.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import static com.jalnoren.Launcher.launch;
import static com.jalnoren.Launcher.plugin;
import static com.jalnoren.Launcher.requested;
import static com.jalnoren.Launcher.waitFor;
import static com.jalnoren.Launcher.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.haoye.HaoyeADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.haoye.HaoyeBannerAdview;
import com.jalnoren.bbmodule.plugin.babybusad.haoye.HaoyeStartupAdview;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BannerAdTest {

    /**
     * Plugin instance fetched again for each test; startUp, the banner calls and getADData all go
     * through it.
     */
    private PluginJalnorenAd ad;

    @Before
    public void setUp() throws Exception {
        launch();
        ad = plugin("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
    }

    private void startUp() throws Exception {
        ad.startUp();
        waitForRequest("s=Ad/get_ad/");
        // The start-up ad stays up for five seconds (see
        // theStartUpAdShowsFullScreenForFiveSeconds), so idling six seconds lets it close before
        // the log request is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        waitForRequest("s=Init/add_log_dsn");
    }

    /** Takes banners in turn until the one before the wanted banner, so the wanted one is next. */
    private void nextBannerIs(String id) throws Exception {
        // The ids rotate 71, 72, 73 and back to 71, so this picks the id served just before the
        // wanted one; for "71" it is "73".
        String before = "71".equals(id) ? "73" : "72".equals(id) ? "71" : "72";
        // Each getADData(7) call takes one banner from the rotation, and the loop ends only once
        // the id before the wanted one comes back, so the served rotation must contain that id.
        while (!before.equals(new JSONObject(ad.getADData(7)).getString("id"))) {
            // the banner taken is passed over
        }
    }

    private static ViewGroup content() {
        return App.get().mainActivity.findViewById(android.R.id.content);
    }

    private static <T extends View> T shown(final Class<T> type) throws Exception {
        // Polls until find sees a view of the type, then looks it up once more to return it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(type) != null;
            }
        });
        return find(type);
    }

    /** The ad view of that type on the main screen, or in a window of its own. */
    private static <T extends View> T find(Class<T> type) {
        // Checks the direct children of the content view first; content() is looked up again on
        // each use.
        for (int i = 0; i < content().getChildCount(); i++) {
            if (type.isInstance(content().getChildAt(i))) {
                return type.cast(content().getChildAt(i));
            }
        }
        // Views added through the WindowManager are not children of the content view, so the
        // shadow's list of window views is searched as well.
        ShadowWindowManagerImpl windows = Shadow.extract(App.get().mainActivity.getWindowManager());
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static String html(View adView, String webViewId) {
        // Resolves the WebView by its resource name in the app's package and returns the HTML
        // passed to its last loadDataWithBaseURL call.
        WebView webView = adView.findViewById(adView.getResources().getIdentifier(webViewId, "id", App.get().getPackageName()));
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the banner's ad as its page does and returns the link the main screen opened. */
    private static String openedLink(BBBannerAdview banner) {
        // Calls openAD on the object the page reaches through the JavaScript interface named
        // "activity", as a tap on the page would.
        WebView webView = banner.findViewById(banner.getResources().getIdentifier("bb_html_adview_webview_banner", "id", App.get().getPackageName()));
        ((BBBannerAdview.JsOperation) shadowOf(webView).getJavascriptInterface("activity")).openAD("");
        Intent link = shadowOf(App.get().mainActivity).getNextStartedActivity();
        // The link is the data URI of the next activity the main screen started, or null when none
        // was started.
        return link == null ? null : link.getDataString();
    }

    @Test
    public void anH5BannerShowsAtItsPlaceAndOpensItsLink() throws Exception {
        startUp();
        nextBannerIs("71");
        ad.addBannerAd(6);
        BBBannerAdview banner = shown(BBBannerAdview.class);
        // Position 6 places the H5 banner at the bottom right of the screen.
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(html(banner, "bb_html_adview_webview_banner").contains("Banner 71"));
        assertEquals("http://shop.example/app/71", openedLink(banner));

        ad.removeBannerAd();
        // This banner is gone right after removeBannerAd, with no idling of the main looper.
        assertEquals(null, find(BBBannerAdview.class));
    }

    @Test
    public void aBannerWithoutAnAppNameStillOpensItsLink() throws Exception {
        startUp();
        nextBannerIs("73");
        ad.addBannerAd(6);
        BBBannerAdview banner = shown(BBBannerAdview.class);
        assertTrue(html(banner, "bb_html_adview_webview_banner").contains("Banner 73"));
        assertEquals("http://shop.example/app/73", openedLink(banner));
        ad.removeBannerAd();
    }

    @Test
    public void aWebSourceBannerAsksTheFilledRequestAddress() throws Exception {
        startUp();
        nextBannerIs("72");
        ad.addBannerAd(1);
        HaoyeBannerAdview banner = shown(HaoyeBannerAdview.class);
        // Position 1 places the web-source banner at the top left.
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(html(banner, "bb_html_adview_webview_banner").contains("Banner ad"));
        // every placeholder is filled, "jalnoren_hwv" as a whole and not as "jalnoren_h" + "wv"
        assertTrue(requested("_m=905_1822_banner01&_rt=1&_dvt=3&_os=Android&_osv=15&_w=1280&_h=720&_hwv=&_ct=5&"));
        assertFalse(requested("jalnoren_"));

        ad.removeBannerAd();
        // This banner is only gone after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, find(HaoyeBannerAdview.class));
    }

    @Test
    public void withACameraPluginBannersHaveTheirOwnWindowsUntilRemoved() throws Exception {
        // Adding the camera plugin to the plugin list and running setUp again relaunches the app
        // with that plugin loaded.
        App.get().METADATA.putString("JALNOREN_PLUGINS", App.get().METADATA.getString("JALNOREN_PLUGINS")
                + ",com.jalnoren.bbmodule.plugin.camera.PluginCamera");
        setUp();
        startUp();
        nextBannerIs("71");
        ad.addBannerAd(6);
        // A view added as its own window has a parent that is not a ViewGroup, while a view inside
        // the content layout has a ViewGroup parent.
        assertFalse(shown(BBBannerAdview.class).getParent() instanceof ViewGroup);
        nextBannerIs("72");
        ad.addBannerAd(1);
        assertFalse(shown(HaoyeBannerAdview.class).getParent() instanceof ViewGroup);

        // One removeBannerAd call takes both banners away.
        ad.removeBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, find(BBBannerAdview.class));
        assertEquals(null, find(HaoyeBannerAdview.class));
    }

    @Test
    public void theStartUpAdShowsFullScreenForFiveSeconds() throws Exception {
        ad.startUp();
        waitForRequest("s=Ad/get_ad/");
        HaoyeStartupAdview startup = shown(HaoyeStartupAdview.class);
        // The start-up ad fills the screen in both directions.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, startup.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, startup.getLayoutParams().height);
        assertTrue(html(startup, "bb_html_adview_webview").contains("Start-up ad"));
        // After five seconds of main-looper time the start-up ad is gone, and only then is the log
        // request expected.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(null, find(HaoyeStartupAdview.class));
        waitForRequest("s=Init/add_log_dsn");
    }

    @Test
    public void aStartUpAdThatAnswersAfterItsRemovalIsNotShown() throws Exception {
        ad.startUp();
        // Idles the main looper with short sleeps until the start-up ad request is sent, so the
        // removal happens while its answer is still pending.
        while (!requested("_m=905_1822_startup01")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        HaoyeADSystem.getInstance().removeStartup();
        // Gives the pending answer time to arrive, then runs six seconds of main-looper work so
        // that anything it posted would have shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(null, find(HaoyeStartupAdview.class));
        waitForRequest("s=Init/add_log_dsn");
    }

    @Test
    public void theServersErrorOrNoFillAnswerAddsNoView() throws Exception {
        startUp();
        // Per the test's name, "unknown" gets an error answer and "nofill01" gets no fill; in both
        // cases loadAd reports no success and adds nothing.
        for (String id : new String[]{"unknown", "nofill01"}) {
            HaoyeBannerAdview banner = new HaoyeBannerAdview(App.get().mainActivity);
            // The banner is built and loaded by hand, with the id in the _m parameter of its
            // request address.
            banner.setParams("http://h5.example/x?_t=30&_m=905_1822_" + id + "&_rt=1", App.get().mainActivity, 1);
            banner.loadAd();
            waitForRequest("_m=905_1822_" + id);
            assertFalse(banner.isAddAdSuccess());
            assertEquals(null, find(HaoyeBannerAdview.class));
        }
    }
}
