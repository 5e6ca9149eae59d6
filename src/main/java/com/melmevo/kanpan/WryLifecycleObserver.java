/*
 * Single lifecycle observer whose only work happens on the create event, where it calls two native
 * Rust hooks one after the other. All other lifecycle events are left empty, so this observer
 * never reacts to start, resume, pause, stop or destroy.
 */
package com.melmevo.kanpan;

import unnamed.LifecycleObserverCallbacks;
import unnamed.LifecycleHost;

public final class WryLifecycleObserver implements LifecycleObserverCallbacks {

    /**
     * Shared instance; the class has no state, so one object can serve every lifecycle host.
     */
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    @Override
    public final void onStart(LifecycleHost owner) {
    }

    @Override
    public final void onCreate(LifecycleHost owner) {
        // The generic hook runs before the Wry-specific one.
        Rust.onFirstActivityCreate();
        Rust.onFirstActivityCreateWry();
    }

    @Override
    public final void onDestroy(LifecycleHost owner) {
    }

    @Override
    public final void onStop(LifecycleHost owner) {
    }

    @Override
    public final void onResume(LifecycleHost owner) {
    }

    @Override
    public final void onPause(LifecycleHost owner) {
    }
}
