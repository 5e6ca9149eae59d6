/*
 * Checks that ExecutorRunner mode 0 uses a new thread while another mode posts to the main looper,
 * and that SDK 35 selects ModernPlatform.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelpersTest {
    @Test public void executorRunsModeZeroOnANewThreadElseOnTheMainThread() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        Thread[] ran = new Thread[2];
        CountDownLatch done = new CountDownLatch(1);
        // Mode 0 runs on another thread, so the latch waits for it. Mode 4 only runs once idle()
        // drains the main looper.
        new ExecutorRunner(0).execute(() -> { ran[0] = Thread.currentThread(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(main, ran[0]);
        new ExecutorRunner(4).execute(() -> ran[1] = Thread.currentThread());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, ran[1]);
    }

    @Test public void platformIsModernOnSdk35() {
        assertEquals(Integer.valueOf(35), VersionInfo.sdkInt);
        assertTrue(PlatformHolder.platform instanceof ModernPlatform);
    }
}
