/*
 * Robolectric tests of the ad plugin against StubServer on a 1280x720 dp landscape mdpi screen.
 * They cover the start-up data fetch and frame size, the ads-off switch, rotation through ads of
 * one type, listings filtered by installed apps, and a one-time device log five seconds after
 * start. Each test launches the activity afresh, takes the plugin from BBPluginManager, and waits
 * for requests by substring.
 */
package com.jalnoren.bbmodule.plugin.babybusad;

import static com.jalnoren.Launcher.countRequests;
import static com.jalnoren.Launcher.launch;
import static com.jalnoren.Launcher.plugin;
import static com.jalnoren.Launcher.requested;
import static com.jalnoren.Launcher.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.data.DataADSystem;
import com.jalnoren.utils.KeyChainUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PluginJalnorenAdTest {

    /**
     * The fully qualified class name, which BBPluginManager uses as the plugin's key.
     */
    private static final String PLUGIN = "com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd";
    private PluginJalnorenAd ad;

    @Before
    public void setUp() throws Exception {
        launch();
        ad = plugin(PLUGIN);
    }

    private void startUp() throws Exception {
        ad.startUp();
        // The get_ad request carries com.jalnoren.app, the same key that appears in
        // AD_FOLDER_VIDEO_APPKEY.
        waitForRequest("s=Ad/get_ad/app_key/com.jalnoren.app/");
    }

    private static String id(String json) throws Exception {
        // Ad data comes back as JSON text, and the tests tell ads apart by their id field.
        return new JSONObject(json).getString("id");
    }

    /** Lets the start-up ad and the device log run out, so no test leaves them pending. */
    private static void finishStartUp() throws Exception {
        // Six seconds of looper time passes the five-second delay before the device log, which the
        // last test checks, so nothing stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        waitForRequest("s=Init/add_log_dsn");
    }

    @Test
    public void startUpFetchesTheAdDataAndSizesTheFrame() throws Exception {
        // Expected frame for the @Config screen: 864 by 576 with a unit of 8. These numbers change
        // if the qualifiers change.
        assertEquals(864, PluginJalnorenAd.AD_FRAME_WIDTH);
        assertEquals(576, PluginJalnorenAd.AD_FRAME_HEIGHT);
        assertEquals(8, PluginJalnorenAd.AD_FRAME_WIDTH_UNIT);
        assertEquals("jalnoren/ads/video/com.jalnoren.app/", PluginJalnorenAd.AD_FOLDER_VIDEO_APPKEY);
        startUp();
        // Group 8 is read from the data's video entry, as the JSON in BBADDataParserTest shows.
        assertTrue(ad.hasAd(8));
        // the data's start-up ad comes from the web source: HaoyeADSystem asks for it
        waitForRequest("_m=905_1822_startup01");
        finishStartUp();
    }

    @Test
    public void startUpWithAdsSwitchedOffStartsNothing() throws Exception {
        // aapt compiles the manifest's android:value="0" as an integer
        App.get().METADATA.putInt("JALNOREN_AD_CONTROL", 0);
        ad.startUp();
        // Idling past the start-up delays, plus a short real sleep for network threads, gives any
        // request the chance to appear before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertFalse(requested("s=Ad/get_ad"));
        assertFalse(requested("is_log_dsn"));
    }

    @Test
    public void adsOfATypeAreOfferedInTurn() throws Exception {
        startUp();
        finishStartUp();
        assertTrue(ad.hasAd(8));
        // Two calls give different ids and the third repeats the first, so type 8 cycles through
        // two ads.
        String first = id(ad.getADData(8));
        String second = id(ad.getADData(8));
        assertNotEquals(first, second);
        assertEquals(first, id(ad.getADData(8)));
        JSONObject video = new JSONObject(ad.getADData(8));
        assertTrue(video.getString("detail_url").startsWith("http://ad-data.example/packages/"));
        // A type with no data reports no ad, and getADData gives an empty string rather than null.
        assertFalse(ad.hasAd(4));
        assertEquals("", ad.getADData(4));
    }

    @Test
    public void aListingKeepsListedAdsAndSkipsInstalledApps() throws Exception {
        // Registers com.example.installed with the shadow package manager, so the listing filter
        // sees that app as installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(App.get().getPackageManager()).installPackage(installed);
        startUp();
        finishStartUp();
        ad.requestADByType(3);
        waitForRequest("s=Ad/get_listing/type/3/");
        // 31 is listed but its app is installed, 33 is not listed
        for (int i = 0; i < 3; i++) {
            assertEquals("32", id(ad.getADData(3)));
        }
        ad.requestADByType(2);
        waitForRequest("s=Ad/get_listing/type/2/");
        assertEquals("22", id(ad.getADData(2)));
        assertEquals("22", id(ad.getADData(2)));
    }

    @Test
    public void theDeviceIsLoggedOnceFiveSecondsAfterStart() throws Exception {
        // Sets ANDROID_ID, which the log sends as dsn.
        Settings.Secure.putString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        DataADSystem.getInstance().startUp(App.get().mainActivity);
        // Nothing is sent at 4 s; one more second reaches the five-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertFalse(requested("is_log_dsn"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitForRequest("s=Init/add_log_dsn data={\"os\":\"2\",\"dsn\":\"android-id-1\"}");
        // After the log, the stored sendresult reads "1".
        assertEquals("1", KeyChainUtil.get().getKeyChain("sendresult"));

        // With sendresult stored, a second startUp must not ask is_log_dsn again: the count taken
        // here must stay the same after five more seconds.
        int asked = countRequests("is_log_dsn");
        DataADSystem.getInstance().startUp(App.get().mainActivity);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(asked, countRequests("is_log_dsn"));
    }
}
