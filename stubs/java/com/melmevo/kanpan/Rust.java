// Stand-in for the app's Rust core (native library): its two entry points, which only log and count.
package com.melmevo.kanpan;

import android.util.Log;

/**
 * The Rust core's entry points; each logs that it ran and counts its runs.
 */
public final class Rust {
    public static int created, createdWry;

    private Rust() {
    }

    static void onFirstActivityCreate() {
        created++;
        Log.i("Rust", "onFirstActivityCreate");
    }

    static void onFirstActivityCreateWry() {
        createdWry++;
        Log.i("Rust", "onFirstActivityCreateWry");
    }
}
