package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * {@link Executor} that runs tasks on a new {@link Thread} (mode 0) or posts them
 * to a main-looper {@link Handler}.
 */
public final class ExecutorRunner implements Executor {
	public final int mode;

	public ExecutorRunner(int mode) {
		this.mode = mode;
	}

	@Override
	public final void execute(Runnable runnable) {
		switch (mode) {
			case 0:
				// Every task gets a fresh unpooled thread.
				new Thread(runnable).start();
				return;
			default:
				// Any mode other than 0 lands here. A new Handler is made per task, and all tasks
				// run on the main thread in post order.
				new Handler(Looper.getMainLooper()).post(runnable);
				return;
		}
	}
}
