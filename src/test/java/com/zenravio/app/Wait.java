/*
 * Polls a condition for up to 10 seconds in 20 ms steps. until runs the main looper before each
 * check, so callbacks the app's background threads posted can run. untilAnswered leaves the looper
 * alone so those callbacks stay queued. requesting looks for ClientCenter frames in any thread's
 * stack; untilRequestsEnd and untilAnswered use it to tell that a request or its callback is still
 * running.
 */
package com.zenravio.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenravio.stubs.WebServiceStub;

/** Runs the main looper until the app's background work has made a condition true. */
public final class Wait {
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void until(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        // The deadline passed without the condition holding, so the test fails and names what it
        // waited for.
        fail("timed out waiting for " + what);
    }

    /** Whether a thread is in a request of the app's: not yet answered, or its callback not returned. */
    public static boolean requesting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals("com.tordenor.net.ClientCenter"))
                    return true;
        return false;
    }

    /** Runs the main looper until each request of the app's is answered and its callback has returned. */
    public static void untilRequestsEnd() throws Exception {
        until("the app's requests to end", () -> !requesting());
        // One more run of the looper delivers whatever the last callback posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, without running the main looper, until the stand-in has had n calls of function and each is answered. */
    public static void untilAnswered(WebServiceStub stub, String function, int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Both must hold: enough calls counted, and no thread still inside ClientCenter.
        while (stub.requests(function) < n || requesting()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + n + " " + function);
            Thread.sleep(20);
        }
    }
}
