package unnamed;

public final class ThreadFactoryUtils {
    private ThreadFactoryUtils() {
    }

    /** Starts the runnable on a new thread of the given name and returns the thread. */
    public static Thread startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.start();
        return thread;
    }

    /** Starts the callback on a new thread of the given name, its result dropped. */
    public static Thread runOnExecutor(String name, Callback callback) {
        return startThread(name, callback::call);
    }
}
