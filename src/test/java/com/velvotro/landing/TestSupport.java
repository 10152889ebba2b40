package com.velvotro.landing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * Test helpers: one stand-in server per test run (the app keeps its managers in statics), and
 * waiting on the main looper for asynchronous results.
 */
public final class TestSupport {

    private static StandInServer server;

    private TestSupport() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer().start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the reference is set, for at most 20 seconds. */
    public static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no result in time", ref.get());
        return ref.get();
    }

    /** A callback that records the first result, success or failure alike. */
    public static CommonCallback into(AtomicReference<Results> ref) {
        return new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                ref.compareAndSet(null, results);
            }

            @Override
            public void onFailed(Results results) {
                ref.compareAndSet(null, results);
            }
        };
    }
}
