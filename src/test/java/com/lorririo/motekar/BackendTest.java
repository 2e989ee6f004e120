/*
 * Gives each test class its own HTTPS backend, started before its tests and stopped after them.
 * The server is kept in a static field, so a test may stop it and put a restarted one in its
 * place. Subclasses open MainActivity with a username extra. They then poll the main looper until
 * Volley's responses have been delivered.
 */
package com.lorririo.motekar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpsServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.Backend;

/** Starts the backend stand-in for a test class (JDK TLS, which its certificate is made for) and opens the app. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class BackendTest {
    static HttpsServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop(0);
    }

    /**
     * setup() drives the activity through create, start and resume, so the HomeFragment it adds is
     * in place when this returns.
     */
    static MainActivity buka(String username) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("username", username)).setup().get();
    }

    /** Live Volley network threads: each started RequestQueue runs four. */
    static long volleyThreads() {
        // Tests compare this count before and after an action to check that no further
        // RequestQueue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
    static void tunggu(BooleanSupplier kondisi) throws InterruptedException {
        // Each sleep gives Volley's threads time to answer, and idling the looper then runs the
        // callbacks they posted.
        for (int i = 0; i < 500 && !kondisi.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test fails if the condition still does not hold after the last round.
        assertTrue(kondisi.getAsBoolean());
    }
}
