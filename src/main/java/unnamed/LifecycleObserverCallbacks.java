package unnamed;

/**
 * Receives the lifecycle events of a {@link LifecycleHost}.
 */
public interface LifecycleObserverCallbacks {
    void onCreate(LifecycleHost owner);

    void onStart(LifecycleHost owner);

    void onResume(LifecycleHost owner);

    void onPause(LifecycleHost owner);

    void onStop(LifecycleHost owner);

    void onDestroy(LifecycleHost owner);
}
