package com.gardevia.mobile_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardevia.mobile_app.helpers.BrowseAdSingleton;
import com.gardevia.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared test helpers: the in-process server stand-in and waiting for asynchronous answers. */
public final class TestUtil {
    private TestUtil() {
    }

    /**
     * Runs the server stand-in of stubs/server for one test. It is started in the test's own
     * set-up, after Robolectric has started, so that its TLS context is taken then.
     */
    public static class ServerRule extends ExternalResource {
        private StubServer mServer;

        @Override
        protected void before() throws Throwable {
            // the app's statics outlive the activities of an earlier test: drop the shared ad
            // view, as a new start of the app would
            for (String name : new String[] {"mInstance", "adView", "adRequest"}) {
                // Throws NoSuchFieldException if a name is no longer a field of BrowseAdSingleton,
                // which fails every test in set-up. The fields are static, so no instance is
                // passed.
                Field field = BrowseAdSingleton.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            mServer = StubServer.start();
        }

        @Override
        protected void after() {
            mServer.stop();
        }

        public StubServer get() {
            return mServer;
        }
    }

    /** Idles the main looper, advancing its clock, until the condition holds or 15 s pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall time, while the looper clock moves 50 ms per pass. With the 20 ms
        // sleep that allows up to about 750 passes, or some 37 s of looper time.
        final long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after idling, so waitFor(() -> true) just runs 50 ms of
            // pending main-thread work.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Gives background threads, such as network calls, real time to make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
