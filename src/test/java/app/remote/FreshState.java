/*
 * Base class for tests that share the broadcast bus and the remote state. Its @Before runs before
 * each subclass test. Its two helpers poll a condition while pumping the main looper, for work
 * that finishes on other threads.
 */
package app.remote;

import static org.junit.Assert.assertTrue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * All test classes run in one JVM, where the broadcast bus and RemoteInitializer are process-wide:
 * the screens of earlier tests stay registered on the bus and would answer this test's broadcasts
 * (connect the remote, or reset it). Each test starts from a new bus and no chosen TV.
 */
public abstract class FreshState {
    @Before
    public void startFresh() throws Exception {
        // The bus keeps its singleton in this static field. Setting it to null makes the next
        // getInstance build a new bus with no receivers.
        Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        RemoteInitializer.INSTANCE.reset(RuntimeEnvironment.getApplication());
    }

    /** Waits up to five seconds, while the main looper runs, until done holds. */
    protected static void until(Callable<Boolean> done) throws Exception {
        // 250 rounds of 20 ms give the five seconds, and the loop stops early once done holds.
        for (int i = 0; i < 250 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Asks once more, so a condition that is still false fails the test here.
        assertTrue(done.call());
    }

    /** Waits until no thread runs code of type, such as a handler's background connect. */
    protected static void untilNoThreadRunsIn(Class<?> type) throws Exception {
        // Matches by name prefix, so nested and anonymous classes of type count too.
        until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(type.getName())));
    }
}
