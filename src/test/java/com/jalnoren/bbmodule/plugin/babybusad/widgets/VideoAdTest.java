/*
 * Tests the video ad flow from the plugin's playADSystem(8) call through VideoAdActivity. The flow
 * covers fetching and unpacking the ad's package, playing its video and showing its page when the
 * video ends, along with the close, replay, install, back and pause actions. setUp empties the ad
 * folder and runs the start-up ad through, so each test starts from the same ad list. Tests that
 * open the activity keep its controller so that tearDown can destroy it. The last three tests open
 * the activity straight from an intent naming an ad id and a package address, to check how
 * packages on disk are reused, fetched again and pruned.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import static com.jalnoren.Launcher.launch;
import static com.jalnoren.Launcher.plugin;
import static com.jalnoren.Launcher.requested;
import static com.jalnoren.Launcher.waitFor;
import static com.jalnoren.Launcher.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.activity.VideoAdActivity;
import com.jalnoren.stub.StubServer;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.BBResources;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.widgets.BBFullScreenVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoAdTest {

    private PluginJalnorenAd ad;
    /**
     * Set by open; tearDown destroys the last activity built through it.
     */
    private ActivityController<VideoAdActivity> controller;

    @Before
    public void setUp() throws Exception {
        launch();
        ad = plugin("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
        // the ads folder starts empty in each test
        BBFileUtil.deleteDirectory(new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER));
        ad.startUp();
        waitForRequest("s=Ad/get_ad/");
        // Lets the five-second start-up ad close before its log request is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        waitForRequest("s=Init/add_log_dsn");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // AD_BUFFER_POOL_SIZE is static, so a value lowered by one test would carry into later
        // tests; it is set back to 10 here.
        PluginJalnorenAd.AD_BUFFER_POOL_SIZE = 10;
    }

    /** Plays the next video ad as the script does and opens the activity it starts. */
    private VideoAdActivity playNext() throws Exception {
        ad.playADSystem(8);
        Intent intent = shadowOf(App.get().mainActivity).getNextStartedActivity();
        // playADSystem(8) must start VideoAdActivity from the main screen rather than add a view.
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private VideoAdActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, after which the package
        // load and playback are awaited.
        controller = Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
        return controller.get();
    }

    private static <T extends View> T find(VideoAdActivity activity, String id) {
        return activity.findViewById(BBResources.getIdentifier(activity, id, "id"));
    }

    private static BBFullScreenVideoView player(VideoAdActivity activity) {
        return find(activity, "bb_bbad_video_view_bbvideoview");
    }

    private static ShadowVideoView video(VideoAdActivity activity) {
        return shadowOf(player(activity));
    }

    /** Waits until the ad's package is loaded and its video plays; returns the ad's folder. */
    private static File waitForVideo(final VideoAdActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A set path is not enough; the test also waits until the player reports that it
                // is playing.
                return video(activity).getVideoPath() != null && player(activity).isPlaying();
            }
        });
        // The video file sits at the top of the package folder, so its parent is that folder, for
        // example .../a_81/1700000081.
        return new File(video(activity).getVideoPath()).getParentFile();
    }

    private static BBAdWebView.JsOperation page(VideoAdActivity activity) {
        WebView webView = find(activity, "bb_bbad_web_view_webview");
        // Returns the object the page calls through the JavaScript interface named "activity", so
        // tests can act as the page does.
        return (BBAdWebView.JsOperation) shadowOf(webView).getJavascriptInterface("activity");
    }

    private static String adId(File folder) {
        // Strips "a_" from the name of the folder above the package, so .../a_81/1700000081 gives
        // "81".
        return folder.getParentFile().getName().replace("a_", "");
    }

    @Test
    public void aVideoAdLoadsPlaysShowsItsPageAndCloses() throws Exception {
        VideoAdActivity activity = playNext();
        File folder = waitForVideo(activity);
        String id = adId(folder);
        assertTrue(new File(folder, "html/index.html").isFile());
        // The downloaded ads.zip is removed once its contents are unpacked.
        assertFalse(new File(folder, "ads.zip").exists());
        // the package stays in the app's own storage, where no other app can change its page
        assertEquals(new File(App.get().getFilesDir(), PluginJalnorenAd.AD_FOLDER_VIDEO + "a_" + id + "/17000000" + id), folder);
        // Playing the video sends an exposure request carrying the ad id.
        waitForRequest("exposure/" + id);

        // Ending the video by hand shows the page over it, loaded from the package's
        // html/index.html.
        video(activity).getOnCompletionListener().onCompletion(null);
        WebView webView = find(activity, "bb_bbad_web_view_webview");
        assertEquals(View.VISIBLE, ((View) webView.getParent()).getVisibility());
        assertEquals("file://" + folder + "/html/index.html", shadowOf(webView).getLastLoadedUrl());
        // Within two seconds of the page showing, the activity finishes on its own.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCloseButtonUploadsThePlayDataAndCloses() throws Exception {
        VideoAdActivity activity = playNext();
        File folder = waitForVideo(activity);
        TextView progress = find(activity, "bb_bbad_progress_view_textview");
        // Registers a 15000 ms length for "mov.mp4" so that a prepared MediaPlayer can be handed
        // to the activity's prepared listener; the countdown then reads 15000 / 1000 = 15 seconds
        // left.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("mov.mp4"), new ShadowMediaPlayer.MediaInfo(15000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource("mov.mp4");
        mediaPlayer.prepare();
        video(activity).getOnPreparedListener().onPrepared(mediaPlayer);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getText().toString().equals("Time left 15s");
            }
        });
        // Closing sends the play data with this ad's id and finishes the activity.
        find(activity, "bb_bbad_frame_view_btn_close").performClick();
        waitForRequest("s=Ad/upload_data");
        assertTrue(requested("id=" + adId(folder) + "&"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replayPlaysTheNextAdInTheSameActivityOnWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected, which replay needs (see replayWithoutWifiAsksForIt).
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoAdActivity activity = playNext();
        String first = adId(waitForVideo(activity));
        video(activity).getOnCompletionListener().onCompletion(null);
        page(activity).rePlayAd();
        // Two video ads, 81 and 82, take turns, so the ad after the first one played is the other.
        final String next = "81".equals(first) ? "82" : "81";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video(activity).getVideoPath().contains("a_" + next) && player(activity).isPlaying();
            }
        });
        // Replay loads the next ad in the same activity without starting a new one, and it sends
        // the play data.
        assertNull(shadowOf(App.get().mainActivity).getNextStartedActivity());
        assertTrue(requested("s=Ad/upload_data"));
    }

    @Test
    public void replayWithoutWifiAsksForIt() throws Exception {
        VideoAdActivity activity = playNext();
        waitForVideo(activity);
        video(activity).getOnCompletionListener().onCompletion(null);
        page(activity).rePlayAd();
        // Without a connected Wi-Fi network, replay only shows this toast.
        assertEquals("Please turn on Wi-Fi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installUploadsTheClickAndOpensTheAdsLink() throws Exception {
        VideoAdActivity activity = playNext();
        String id = adId(waitForVideo(activity));
        video(activity).getOnCompletionListener().onCompletion(null);
        // The page's install action opens the ad's link with ACTION_VIEW and reports a click.
        page(activity).openAdUrl();
        Intent browser = shadowOf(App.get().mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example/app/" + id, browser.getDataString());
        waitForRequest("is_clicked=1");
    }

    @Test
    public void backClosesWithTheFadeAnimations() throws Exception {
        VideoAdActivity activity = playNext();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes the activity with fade_in as its pending enter animation.
        assertEquals(BBResources.getIdentifier(activity, "fade_in", "anim"),
                shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void pauseAndResumeKeepThePosition() throws Exception {
        VideoAdActivity activity = playNext();
        waitForVideo(activity);
        // Seeks to 3000 ms so that the position after resume can be checked.
        player(activity).seekTo(3000);
        controller.pause();
        assertFalse(player(activity).isPlaying());
        // a paused video ad comes back to the front when played again
        ad.playADSystem(8);
        Intent intent = shadowOf(App.get().mainActivity).getNextStartedActivity();
        // The intent brings the paused activity forward instead of creating a new one.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        controller.resume();
        // Resume starts the video again at the 3000 ms where it was paused.
        assertTrue(player(activity).isPlaying());
        assertEquals(3000, player(activity).getCurrentPosition());
    }

    private Intent intentFor(String id) {
        Intent intent = new Intent(App.get(), VideoAdActivity.class);
        intent.putExtra("adid", id);
        // The package name is 17000000 followed by the id, so id 81 asks for 1700000081.zip and
        // unpacks it into a_81/1700000081.
        intent.putExtra("detailurl", "http://ad-data.example/packages/17000000" + id + ".zip");
        return intent;
    }

    @Test
    public void aCompleteAdFolderIsNotDownloadedAgain() throws Exception {
        waitForVideo(open(intentFor("81")));
        // Closes the first activity and clears the recorded requests, so any package request after
        // this comes from the second open.
        controller.pause().stop().destroy();
        StubServer.clear();
        VideoAdActivity again = open(intentFor("81"));
        waitForVideo(again);
        // A folder left complete by the first load is used as it is, with no package request.
        assertFalse(requested("/packages/"));
    }

    @Test
    public void anIncompleteAdFolderIsDownloadedAgain() throws Exception {
        // unzipping stopped after the page: the folder holds html/ and no mov.mp4
        assertTrue(new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + "a_81/1700000081/html").mkdirs());
        // A folder that holds html but no mov.mp4 is fetched and unpacked again.
        File folder = waitForVideo(open(intentFor("81")));
        assertTrue(requested("/packages/1700000081.zip"));
        assertTrue(new File(folder, "mov.mp4").isFile());
    }

    @Test
    public void pastThePoolSizeTheOldestOtherAdFolderIsDeleted() throws Exception {
        File videos = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO);
        // a_81 holds an older package of the ad being loaded, the lowest number of all
        for (String old : new String[]{"a_81", "a_83", "a_85"}) {
            assertTrue(new File(videos, old + "/1").mkdirs());
        }
        // With the pool lowered to two and a_81, a_83 and a_85 present, loading 81 must leave a_81
        // and a_85 and drop a_83.
        PluginJalnorenAd.AD_BUFFER_POOL_SIZE = 2;
        File folder = waitForVideo(open(intentFor("81")));
        assertFalse(new File(videos, "a_83").exists());
        assertTrue(new File(videos, "a_85").exists());
        // The loaded ad's own folder is kept and its video unpacked there.
        assertTrue(new File(folder, "mov.mp4").isFile());
    }
}
