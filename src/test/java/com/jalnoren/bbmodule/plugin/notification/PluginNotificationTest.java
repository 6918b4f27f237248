/*
 * Tests the notification plugin. At launch it fetches a welcome notification, and
 * createNotification posts it under id 100. The post time stored under "notify_time" in the key
 * chain limits how often the fetch runs. start relaunches the main screen with a chosen last time
 * and debug flag to check that limit. tap rewrites the fetched notification's type through
 * reflection to see which intent each type attaches.
 */
package com.jalnoren.bbmodule.plugin.notification;

import static com.jalnoren.Launcher.launch;
import static com.jalnoren.Launcher.plugin;
import static com.jalnoren.Launcher.requested;
import static com.jalnoren.Launcher.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.notification.handle.BBNotificationSystem;
import com.jalnoren.bbmodule.plugin.notification.po.NotificationInfo;
import com.jalnoren.bbmodule.plugin.notification.receiver.ClickService;
import com.jalnoren.stub.StubServer;
import com.jalnoren.utils.KeyChainUtil;
import com.ralbetec.framework.activity.FrameworkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PluginNotificationTest {

    private static final String PLUGIN = "com.jalnoren.bbmodule.plugin.notification.PluginNotification";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static Notification posted() {
        NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test reads the notification posted under id 100.
        return shadowOf(manager).getNotification(100);
    }

    /** Starts the main screen again with the time of the last notification set. */
    private static void start(long lastNotified, boolean debug) {
        KeyChainUtil.get().setKeyChain("notify_time", String.valueOf(lastNotified));
        App.get().debug = debug;
        // Clears the recorded requests so that requested and waitForRequest see only what this
        // launch sends.
        StubServer.clear();
        // Building a new FrameworkActivity runs the launch-time fetch check again.
        Robolectric.buildActivity(FrameworkActivity.class).setup();
    }

    /** Posts the fetched notification as the given type and returns what its tap does. */
    private static Intent tap(String type) throws Exception {
        // mNotifyInfo is private in the BBNotificationSystem singleton, so reflection is used to
        // change the type of the notification already fetched.
        Field info = BBNotificationSystem.class.getDeclaredField("mNotifyInfo");
        info.setAccessible(true);
        ((NotificationInfo) info.get(BBNotificationSystem.getInstance())).setType(type);
        ((PluginNotification) plugin(PLUGIN)).createNotification();
        // The saved intent is what the notification's PendingIntent launches on a tap.
        return shadowOf(posted().contentIntent).getSavedIntent();
    }

    @Test
    public void theFetchedNotificationIsPosted() throws Exception {
        launch();
        waitForRequest("s=Videomanage/get_push_welcome/lang/zh/platform/2");
        ((PluginNotification) plugin(PLUGIN)).createNotification();
        Notification notification = posted();
        assertEquals("New game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try our new game", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("New game", notification.tickerText);
        assertEquals(App.get().getApplicationInfo().icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Posting stores the current time, checked here to within the last minute.
        assertTrue(Long.parseLong(KeyChainUtil.get().getKeyChain("notify_time")) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void nothingIsAskedOrPostedWithinAWeek() throws Exception {
        launch();
        // Six days after the last notification nothing is asked; 300 ms gives a request time to
        // appear if one were sent.
        start(System.currentTimeMillis() - 6 * DAY, false);
        Thread.sleep(300);
        assertFalse(requested("get_push_welcome"));
        // Eight days after, the fetch runs again, so the limit lies between six and eight days.
        start(System.currentTimeMillis() - 8 * DAY, false);
        waitForRequest("get_push_welcome");
        // a debuggable build asks again after a second
        start(System.currentTimeMillis() - 2000, true);
        waitForRequest("get_push_welcome");
    }

    @Test
    public void aTapOpensTheGameTheLinkOrTheDownload() throws Exception {
        launch();
        waitForRequest("get_push_welcome");
        // Type "0" opens the game's main activity, and type "2" opens a view of the link.
        assertEquals(FrameworkActivity.class.getName(), tap("0").getComponent().getClassName());
        Intent link = tap("2");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://shop.example/app/5", link.getDataString());

        // Type "1" goes through ClickService, which gets the game's package in the appKey extra.
        Intent service = tap("1");
        assertEquals(ClickService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.game5", service.getStringExtra("appKey"));
        // Starting the service by hand opens the link, and the service then stops itself.
        ServiceController<ClickService> click = Robolectric.buildService(ClickService.class, service).create().startCommand(0, 1);
        Intent opened = shadowOf(App.get()).getNextStartedActivity();
        assertEquals("http://shop.example/app/5", opened.getDataString());
        assertTrue(shadowOf(click.get()).isStoppedBySelf());

        // data that gives no download type is read as a notification that opens the game
        Method read = BBNotificationSystem.class.getDeclaredMethod("getInfoFromJson", JSONObject.class);
        read.setAccessible(true);
        NotificationInfo info = (NotificationInfo) read.invoke(BBNotificationSystem.getInstance(), new JSONObject("{\"title\":\"New game\"}"));
        assertEquals(FrameworkActivity.class.getName(), tap(info.getType()).getComponent().getClassName());
    }
}
