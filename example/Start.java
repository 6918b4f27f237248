/*
 * Runs the whole app inside a Robolectric test. It first calls StubServer.start(), then takes the
 * launcher activity through its lifecycle. It prints the sizes published in Const and the size of
 * each child of the root view, and reports which plugins from the JALNOREN_PLUGINS meta-data are
 * loaded. It then calls the ad, notification, other ad and video plugins one after another. After
 * each asynchronous call it steps the main looper with run() so that network callbacks and posted
 * UI work get delivered. Finally it prints every request StubServer recorded.
 */
import android.view.View;
import android.view.ViewGroup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.activity.VideoAdActivity;
import com.jalnoren.bbmodule.plugin.bbada001.PluginBBAdA001;
import com.jalnoren.bbmodule.plugin.notification.PluginNotification;
import com.jalnoren.bbmodule.plugin.videoview.PluginVideoView;
import com.jalnoren.bbmodule.plugin.videoview.PluginVideoView777;
import com.jalnoren.managers.BBPluginManager;
import com.jalnoren.utils.BBResources;
import com.ralbetec.framework.activity.FrameworkActivity;
import com.jalnoren.stub.StubServer;
import com.ralbetec.framework.constant.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: launches the launcher activity under Robolectric, as Android would, prints
 * what the main screen laid out, then makes the calls the game's scripts make on the plugins and
 * prints what comes back. The server stand-in answers the network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Called first, before any activity or plugin exists; its return value is only printed.
        System.out.println("server stand-in: " + StubServer.start());
        // setupActivity runs create, start, postCreate, resume and visible, so the activity's
        // startup work has finished by the next line.
        FrameworkActivity activity = Robolectric.setupActivity(FrameworkActivity.class);
        System.out.println("screen: " + Const.SCREEN_WIDTH + "x" + Const.SCREEN_HEIGHT
                + ", design: " + Const.BASE_WIDTH + "x" + Const.BASE_HEIGHT);
        System.out.println("game view: " + Const.GAMEVIEW_WIDTH + "x" + Const.GAMEVIEW_HEIGHT
                + " at left " + Const.GAMEVIEW_LEFT_MARGIN + ", top " + Const.GAMEVIEW_TOP_MARGIN);
        ViewGroup root = activity.findViewById(BBResources.getIdentifier(activity, "jalnoren_root_view", "id"));
        // Children are labelled by type only: a ViewGroup child prints as the game view and any
        // other view as a border. Each shows its layout-param width and height, where -1 and -2
        // stand for MATCH_PARENT and WRAP_CONTENT.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            System.out.println("  " + (child instanceof ViewGroup ? "game view " : "border ")
                    + child.getLayoutParams().width + "x" + child.getLayoutParams().height);
        }
        // The meta-data value is a comma-separated list of class names. A blank entry, such as the
        // one a trailing comma in "A,B," produces, is skipped rather than looked up.
        String list = App.get().METADATA.getString("JALNOREN_PLUGINS");
        for (String name : list.split(",")) {
            if (!"".equals(name.trim())) {
                System.out.println("plugin " + name.trim() + ": " + (BBPluginManager.get().checkPluginIsExist(name.trim()) ? "loaded" : "missing"));
            }
        }

        // the calls the game's scripts make
        PluginJalnorenAd ad = (PluginJalnorenAd) BBPluginManager.get().getPlugin(PluginJalnorenAd.class.getName());
        ad.startUp();
        // run(6) steps the looper 60 times, 100 ms each, so responses to the requests made by
        // startUp can arrive before the queries below.
        run(6);
        System.out.println("hasAd(8) = " + ad.hasAd(8) + ", getADData(8) = " + ad.getADData(8));
        // Quoted so that an empty result still shows in the output.
        System.out.println("hasAd(4) = " + ad.hasAd(4) + ", getADData(4) = \"" + ad.getADData(4) + "\"");
        ad.requestADByType(2);
        run(1);
        // Printed only after run(1), so any listing that has arrived for type 2 already filters
        // the answer.
        System.out.println("shutdown ad after its listing: " + ad.getADData(2));
        ad.addBannerAd(5);
        run(1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Reads the last child of the content frame, which is where the banner is expected to have
        // been added.
        System.out.println("banner shown: " + content.getChildAt(content.getChildCount() - 1).getClass().getSimpleName());
        ad.removeBannerAd();

        ad.playADSystem(8);
        // Robolectric records a started activity but does not launch it. The intent is taken from
        // the shadow, and the activity is built from it by hand, with setup() running its
        // lifecycle.
        Intent videoAd = shadowOf(activity).getNextStartedActivity();
        VideoAdActivity videoAdActivity = Robolectric.buildActivity(VideoAdActivity.class, videoAd).setup().get();
        run(2);
        VideoView adVideo = videoAdActivity.findViewById(BBResources.getIdentifier(activity, "bb_bbad_video_view_bbvideoview", "id"));
        System.out.println("video ad " + videoAd.getStringExtra("adid") + " plays " + shadowOf(adVideo).getVideoPath());

        PluginNotification notification = (PluginNotification) BBPluginManager.get().getPlugin(PluginNotification.class.getName());
        notification.createNotification();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager keeps every notification posted, so each title set by
        // createNotification is listed.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification posted: " + posted.extras.getString(Notification.EXTRA_TITLE));
        }

        PluginBBAdA001 baidu = (PluginBBAdA001) BBPluginManager.get().getPlugin(PluginBBAdA001.class.getName());
        baidu.addAd(2);
        run(2);
        System.out.println("third-party ad shown: " + content.getChildAt(content.getChildCount() - 1).getClass().getName());

        PluginVideoView video = (PluginVideoView) BBPluginManager.get().getPlugin(PluginVideoView.class.getName());
        video.playMovie("video/sample.mp4", "", 1, true, false, 0f, 0f, -1f, -1f, "");
        run(1);
        System.out.println("movie playing over the game: " + video.movieIsPlaying());
        video.stopMovie();
        PluginVideoView777 video777 = (PluginVideoView777) BBPluginManager.get().getPlugin(PluginVideoView777.class.getName());
        video777.playMovie("video/sample.mp4", "", 2, true, true, 0f, 0f, 0f, 0f, "");
        // The launched class is read from the next intent that was started for a result.
        System.out.println("PluginVideoView777 started " + shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getShortClassName());

        // Printed last so the list covers every request made during the run.
        for (String request : StubServer.requests()) {
            System.out.println("server got: " + request);
        }
    }

    /** Lets the main looper run for the given seconds of app time while the network answers. */
    private static void run(int seconds) throws InterruptedException {
        // Each step moves the main looper's clock 100 ms ahead, running the tasks that fall due.
        // It then sleeps 20 ms of real time so background network threads can post their results.
        // At 10 steps per second, run(6) is 60 steps: 6 s of looper time and about 1.2 s of wall
        // time.
        for (int i = 0; i < 10 * seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
