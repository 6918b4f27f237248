/*
 * Tests the video plugin, which plays a movie over the game inside the view found by the
 * jalnoren_top_view layout name. It also tests the 777 variant, which plays in a separate
 * VideoActivity and hands the outcome back as an activity result. The tests idle the main looper
 * after plugin calls before checking views. The Lua and native callbacks are seen only as messages
 * logged under Cocos2dxLuaJavaBridge and CallNative.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import static com.jalnoren.Launcher.launch;
import static com.jalnoren.Launcher.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.videoview.activity.VideoActivity;
import com.jalnoren.utils.BBResources;
import com.jalnoren.widgets.BBVideoView;
import com.ralbetec.framework.activity.FrameworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PluginVideoViewTest {

    private static final String MOVIE = "video/sample.mp4";

    @Before
    public void soundsCanPlay() {
        // Gives every media source a 10000 ms length so the shadow players can be prepared and
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private static FrameLayout topView(Activity activity) {
        // Looks up the top view by the identifier of the layout resource named jalnoren_top_view.
        return activity.findViewById(BBResources.getIdentifier(activity, "jalnoren_top_view", "layout"));
    }

    private static BBVideoView video(Activity activity) {
        // In these tests the video view is child 0 of the top view, with the back button, when
        // there is one, as child 1.
        return (BBVideoView) topView(activity).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void playMovieShowsTheVideoOverTheGameWithItsBackButton() throws Exception {
        Activity activity = launch().get();
        PluginVideoView plugin = plugin(PluginVideoView.class.getName());
        // Places the video at 100,50 with size 640x360 and passes 7, which reappears in the Lua
        // callback log.
        plugin.playMovie(MOVIE, MOVIE, 7, true, false, 100f, 50f, 640f, 360f, "");
        idle();
        assertEquals(2, topView(activity).getChildCount());
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) video(activity).getLayoutParams();
        assertEquals(100, at.leftMargin);
        assertEquals(50, at.topMargin);
        assertEquals(640, at.width);
        assertEquals(360, at.height);
        // The view plays a copy of the movie, which must exist as a file.
        File copy = new File(shadowOf(video(activity)).getVideoPath());
        assertTrue(copy.isFile());
        assertTrue(plugin.movieIsPlaying());
        // btnback is 120x90: x 2/3 x 720/960 gives 60x45, with a tenth of that as margins
        Button back = (Button) topView(activity).getChildAt(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) back.getLayoutParams();
        assertEquals(60, params.width);
        assertEquals(45, params.height);
        assertEquals(6, params.leftMargin);
        // 60 / 10 and 45 / 10 give margins of 6 and 4, with the 4.5 cut down to an int.
        assertEquals(4, params.topMargin);

        shadowOf(video(activity)).getOnCompletionListener().onCompletion(null);
        // Completion calls Lua function 7 with a string, as the bridge logs it.
        assertEquals("callLuaFunctionWithString 7 11", logs("Cocos2dxLuaJavaBridge").get(0));

        back.performClick();
        // The back button posts PLAY_MOVIE_CALLBACK to native code, removes both views and clears
        // BBVideoView.isAlive.
        assertEquals("postNotification PLAY_MOVIE_CALLBACK", logs("CallNative").get(0));
        assertEquals(0, topView(activity).getChildCount());
        assertFalse(BBVideoView.isAlive);
    }

    @Test
    public void theScriptControlsTheVideoAndSeeksStayInIt() throws Exception {
        Activity activity = launch().get();
        PluginVideoView plugin = plugin(PluginVideoView.class.getName());
        plugin.playMovie(MOVIE, "", 7, false, false, 0f, 0f, 0f, 0f, "");
        idle();
        BBVideoView first = video(activity);
        // startMovie replaces the video view with a new one rather than reusing the first.
        plugin.startMovie(MOVIE, 7);
        idle();
        assertEquals(1, topView(activity).getChildCount());
        assertTrue(first != video(activity));
        // The copy is named after the movie path with "/" turned into "_", so video/sample.mp4
        // gives video_sample.mp4.
        assertTrue(shadowOf(video(activity)).getVideoPath().endsWith("video_sample.mp4"));
        shadowOf(video(activity)).setDuration(20000);

        // playToMovie takes seconds, so 10 gives 10000 ms.
        plugin.playToMovie(10);
        idle();
        assertEquals(Integer.valueOf(10000), plugin.movieCurrentPosition());
        assertEquals(Integer.valueOf(20000), plugin.movieDuration());
        // playTo steps back by its seconds and stays within the video: 10000 - 3000 = 7000, 7000 -
        // 30000 stops at 0, and -50 gives 0 + 50000, which stops at the 20000 length.
        plugin.playTo(3);
        idle();
        assertEquals(7000, video(activity).getCurrentPosition());
        plugin.playTo(30);
        idle();
        assertEquals(0, video(activity).getCurrentPosition());
        plugin.playTo(-50);
        idle();
        assertEquals(20000, video(activity).getCurrentPosition());

        plugin.pauseMovie();
        idle();
        assertFalse(plugin.movieIsPlaying());
        // While the video is paused, the plugin reports a duration of 0.
        assertEquals(Integer.valueOf(0), plugin.movieDuration());
        plugin.resumeMovie();
        idle();
        assertTrue(plugin.movieIsPlaying());
        plugin.stopMovie();
        idle();
        // stopMovie removes the video from the top view.
        assertEquals(0, topView(activity).getChildCount());
        assertFalse(plugin.movieIsPlaying());
    }

    @Test
    public void afterDestroyTheNextScreenRebuildsTheVideoWhereItWas() throws Exception {
        ActivityController<FrameworkActivity> controller = launch();
        PluginVideoView plugin = plugin(PluginVideoView.class.getName());
        plugin.playMovie(MOVIE, "", 7, false, false, 0f, 0f, 0f, 0f, "");
        // Sets the position to 4000 ms before the activity goes through pause, resume and destroy.
        plugin.playToMovie(4);
        idle();
        controller.pause();
        idle();
        assertFalse(video(controller.get()).isPlaying());
        controller.resume();
        idle();
        assertEquals(4000, video(controller.get()).getCurrentPosition());
        controller.pause().stop().destroy();

        // A new main screen rebuilds the video at 4000 ms and plays it.
        Activity next = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        idle();
        assertEquals(4000, video(next).getCurrentPosition());
        assertTrue(video(next).isPlaying());
        // The plugin is fetched again for the new screen before the movie is closed.
        plugin = plugin(PluginVideoView.class.getName());
        plugin.closeMovie();
        idle();
        assertEquals(0, topView(next).getChildCount());
    }

    /** Plays through PluginVideoView777 and returns the finished VideoActivity's result. */
    private static int play777(ActivityController<FrameworkActivity> controller, int outcome) {
        PluginVideoView777 plugin = plugin(PluginVideoView777.class.getName());
        plugin.playMovie(MOVIE, MOVIE, 9, true, true, 0f, 0f, 0f, 0f, "");
        // The 777 plugin must ask for VideoActivity with its REQUEST_CODE rather than play in the
        // game's layout.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(PluginVideoView777.REQUEST_CODE, started.requestCode);
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        FrameLayout root = (FrameLayout) video.findViewById(android.R.id.content);
        // In VideoActivity the first content child holds the video view at index 0 and the close
        // button at index 1.
        BBVideoView view = (BBVideoView) ((FrameLayout) root.getChildAt(0)).getChildAt(0);
        // Ends playback by completion, by the close button or by an error, to match the outcome
        // asked for.
        if (outcome == PluginVideoView777.PLAY_SUCCESS) {
            shadowOf(view).getOnCompletionListener().onCompletion(null);
        } else if (outcome == PluginVideoView777.PLAY_CANCEL) {
            ((FrameLayout) root.getChildAt(0)).getChildAt(1).performClick();
        } else {
            shadowOf(view).getOnErrorListener().onError(null, 1, 0);
        }
        assertTrue(video.isFinishing());
        Intent result = shadowOf(video).getResultIntent();
        // Hands the result back to the main screen as the system would, then reads its "result"
        // extra, which is -1 when missing.
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(video).getResultCode(), result);
        return result.getIntExtra("result", -1);
    }

    @Test
    public void videoActivityPlaysAndItsResultReachesTheScriptOnce() throws Exception {
        ActivityController<FrameworkActivity> controller = launch();
        assertEquals(PluginVideoView777.PLAY_SUCCESS, play777(controller, PluginVideoView777.PLAY_SUCCESS));
        // Pausing and resuming after the result delivers the Lua callback once; a second pause and
        // resume sends nothing more.
        controller.pause().resume();
        assertEquals(1, logs("Cocos2dxLuaJavaBridge").size());
        assertEquals("callLuaFunctionWithString 9 11", logs("Cocos2dxLuaJavaBridge").get(0));
        controller.pause().resume();
        assertEquals(1, logs("Cocos2dxLuaJavaBridge").size());
    }

    @Test
    public void closingOrAnErrorEndsVideoActivityWithItsResult() throws Exception {
        ActivityController<FrameworkActivity> controller = launch();
        assertEquals(PluginVideoView777.PLAY_CANCEL, play777(controller, PluginVideoView777.PLAY_CANCEL));
        assertEquals(PluginVideoView777.PLAY_ERROR, play777(controller, PluginVideoView777.PLAY_ERROR));
    }
}
