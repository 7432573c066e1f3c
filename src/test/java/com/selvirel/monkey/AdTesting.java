package com.selvirel.monkey;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh SDK state, waiting on the ad loaders' real-time timers, and a listener that
 * records what it hears.
 */
public class AdTesting {

    /**
     * Empties Monkey and initialises RemoteConfig again from the bundled defaults and, when given,
     * this realtime database JSON, whose values are in once this returns.
     */
    public static void reset(String databaseJson) throws Exception {
        init(databaseJson);
        shadowOf(getMainLooper()).idle();
    }

    /** As reset, but the database's values come in only when the main looper next runs. */
    public static void init(String databaseJson) throws Exception {
        String file = "";
        if (databaseJson != null) {
            File data = File.createTempFile("database", ".json");
            data.deleteOnExit();
            Files.write(data.toPath(), databaseJson.getBytes(StandardCharsets.UTF_8));
            file = data.getPath();
        }
        System.setProperty("firebase.database.file", file);
        for (Class<?> singleton : new Class<?>[] {RemoteConfig.class, Monkey.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        RemoteConfig.init(RuntimeEnvironment.getApplication(), "test-project");
    }

    /** Runs the main looper, in step with real time, until done or the time is up. */
    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static class Recorder implements NativeAdListener, AdListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile AdResponse response;
        public volatile Object adView;
        /** Milliseconds from the recorder's making to its first event. */
        public volatile long elapsed = -1;
        private final long start = System.currentTimeMillis();

        private void record(String event) {
            if (elapsed < 0) {
                elapsed = System.currentTimeMillis() - start;
            }
            events.add(event);
        }

        @Override
        public void onAdLoaded(AdResponse adResponse) {
            response = adResponse;
            record("loaded " + adResponse.getMediated());
        }

        @Override
        public void onAdRequestFailed(AdResponse adResponse, ResultCode resultCode, String message) {
            response = adResponse;
            record("failed " + resultCode);
        }

        @Override
        public void onAdExpanded() {
            record("expanded");
        }

        @Override
        public void onAdCollapsed() {
            record("collapsed");
        }

        @Override
        public void onAdClicked(AdResponse adResponse) {
            record("clicked " + adResponse.getMediated());
        }

        @Override
        public void onAdLoaded(AdView view) {
            adView = view;
            record("loaded");
        }

        @Override
        public void onAdRequestFailed(AdView view, ResultCode code, String message) {
            adView = view;
            record("failed " + code);
        }

        @Override
        public void onAdExpanded(AdView view) {
            record("expanded");
        }

        @Override
        public void onAdCollapsed(AdView view) {
            record("collapsed");
        }

        @Override
        public void onAdClicked(AdView view) {
            record("clicked");
        }
    }
}
