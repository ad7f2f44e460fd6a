/*
 * Polls a condition on the test thread, idling the main looper between checks, and fails after 10
 * s.
 */
package com.prinorel;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds, for work that other threads post to it. */
public final class Wait {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The 10 ms sleep gives background threads time to finish and post, so about 1000
            // rounds fit before the limit.
            Thread.sleep(10);
        }
    }
}
