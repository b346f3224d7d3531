/*
 * Pumps the main looper in rounds until a condition is true, failing after about 15 seconds.
 */
package testsupport;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper in short steps until a condition holds (HTTP answers come back on it). */
public final class Idle {
    private Idle() {
    }

    /**
     * The condition is checked before each round, so one that is already true costs only the final
     * idle. Each round sleeps 20 ms so other threads can post. An interrupt restores the flag and
     * returns without the final idle.
     */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the main looper");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
