/*
 * Test helper that starts StubServer, clears its recorded requests and the jalnoren_keychain
 * preferences, then builds and sets up FrameworkActivity. waitFor and waitForRequest run the
 * paused main looper in a loop, because Volley's answers are delivered through it. countRequests
 * and requested match substrings of the request texts that StubServer records.
 */
package com.jalnoren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.managers.BBPluginManager;
import com.jalnoren.stub.StubServer;
import com.ralbetec.framework.activity.FrameworkActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Starts the server stand-in and the main screen as the program does, and waits on the network. */
public class Launcher {

    public static ActivityController<FrameworkActivity> launch() throws Exception {
        StubServer.start();
        StubServer.clear();
        // Robolectric keeps shared preferences between tests
        RuntimeEnvironment.getApplication().getSharedPreferences("jalnoren_keychain", 0).edit().clear().commit();
        // setup() drives the activity through create, start, post-create, resume and visible, and
        // the tests read plugins right after it returns.
        return Robolectric.buildActivity(FrameworkActivity.class).setup();
    }

    @SuppressWarnings("unchecked")
    public static <T> T plugin(String className) {
        // Unchecked cast to the caller's type; yields null if that plugin was not created.
        return (T) BBPluginManager.get().getPlugin(className);
    }

    /** Runs the main looper until the condition holds (network answers come through it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 10 ms, about ten seconds plus the idle time, before the final
        // assert decides.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The recorded request list goes into the failure message to show what did arrive.
        assertTrue("timed out; requests: " + StubServer.requests(), condition.call());
    }

    /** Waits until the server stand-in got a request containing the text, then lets the answer arrive. */
    public static void waitForRequest(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested(text);
            }
        });
        // About 300 ms more of idling, so the answer to the matched request is delivered and
        // handled before the caller asserts.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static boolean requested(String text) {
        return countRequests(text) > 0;
    }

    /** How many requests the server stand-in got that contain the text. */
    public static int countRequests(String text) {
        int n = 0;
        for (String request : StubServer.requests()) {
            // Substring match, so one request can count toward several different texts.
            if (request.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
