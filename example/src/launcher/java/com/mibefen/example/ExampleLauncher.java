package com.mibefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendStandIn;
import p.haeg.ads.SdkConstants;

/**
 * Runs the example under Robolectric, doing the host's part: the backend stand-in, the INTERNET
 * grant the installer gives, starting activities, and the web engine (Robolectric runs no page).
 * Run with {@code mvn -B -Pexample test}. Not a test: it only waits until the example is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleLauncher.WebEngine.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        BackendStandIn backend = new BackendStandIn().start();
        // Set before the activity is built, because setup() runs onCreate, and onCreate calls
        // MibeFen.initialize.
        SdkConstants.backendUrl = backend.base();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // setup() drives the activity through create, start and resume.
        ActivityController<ExampleActivity> example = Robolectric.buildActivity(ExampleActivity.class).setup();
        // This is a wall-clock cap. On timeout the loop simply ends, and the request summary is
        // still printed; nothing fails.
        long end = System.currentTimeMillis() + 60_000;
        while (!example.get().finished && System.currentTimeMillis() < end) {
            // Android starts the activities the app (or an ad network) starts, over the app's.
            Intent started = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity pops at most one intent per pass, so several started
            // activities are launched one per 20 ms pass.
            if (started != null) {
                // The order follows Android: the example pauses, the new activity resumes over it,
                // then the example stops.
                example.pause();
                markPaused(example.get());
                // The intent must name a component; for an implicit intent getComponent() returns
                // null and this line throws.
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                example.stop();
            }
            // Advances the paused main looper's clock, so the activity's postDelayed steps (100 ms
            // polls, 500/1000 ms shows, 8000 ms printStates) run as the loop passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Map<String, Integer> received = new TreeMap<>();
        // The TreeMap keeps keys sorted, and merge counts repeats: two requests with the same
        // method and path give a value of 2.
        for (BackendStandIn.Request r : backend.requests) received.merge(r.method + " " + r.path, 1, Integer::sum);
        System.out.println("[launcher] the backend stand-in received: " + received);
        backend.stop();
    }

    /** Android's ActivityThread marks a paused activity's record; Robolectric's controller does not. */
    private static void markPaused(Activity activity) throws Exception {
        // Reaches the hidden ActivityThread by reflection, because its record map is not public.
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        Field activities = thread.getClass().getDeclaredField("mActivities");
        activities.setAccessible(true);
        for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
            Field recordActivity = record.getClass().getDeclaredField("activity");
            Field paused = record.getClass().getDeclaredField("paused");
            recordActivity.setAccessible(true);
            paused.setAccessible(true);
            // Compares by identity, so only the record that holds this activity is flagged as
            // paused.
            if (recordActivity.get(record) == activity) paused.setBoolean(record, true);
        }
    }

    /** The web engine: a page answers the SDK's scripts with the resources its HTML loads. */
    @Implements(WebView.class)
    public static class WebEngine extends ShadowWebView {
        /**
         * Captures only double-quoted src values. Single-quoted or unquoted src attributes produce
         * no entry.
         */
        private static final Pattern SRC = Pattern.compile("src=\"([^\"]+)\"");

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The superclass call keeps Robolectric's own bookkeeping of evaluated scripts.
            super.evaluateJavascript(script, callback);
            // A script with no callback needs no answer.
            if (callback == null) return;
            try {
                JSONArray entries = new JSONArray();
                LoadDataWithBaseURL page = getLastLoadDataWithBaseURL();
                Matcher m = SRC.matcher(page == null || page.data == null ? "" : page.data);
                while (m.find()) entries.put(new JSONObject().put("url", m.group(1)));
                // The checks run in order, so a script mentioning both childNodes and getEntries
                // gets "true".
                String answer = script.contains("childNodes") ? "true"
                        : script.contains("getEntries") ? entries.toString()
                        : new JSONObject().put("location", "about:blank").put("entries", entries).toString();
                // Posted rather than called directly, so the answer arrives on a later looper
                // step, as with a real WebView's asynchronous result.
                new android.os.Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(answer));
            } catch (Exception e) {
                // Wraps the checked JSONException, which evaluateJavascript cannot declare.
                throw new RuntimeException(e);
            }
        }
    }
}
