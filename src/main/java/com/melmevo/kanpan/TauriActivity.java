/*
 * Base activity that registers itself with PluginManager when created and passes each lifecycle
 * and configuration event to every registered plugin instance, in the iteration order of
 * PluginManager.plugins. On destroy it notifies the plugins first, then drops itself from
 * PluginManager.activities and, if it was the current activity, sets current to the first
 * remaining one.
 */
package com.melmevo.kanpan;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import unnamed.ActivityHandle;
import unnamed.IntentHelper;

public abstract class TauriActivity extends WryActivity {

    public final PluginManager getPluginManager() {
        return PluginManager.INSTANCE;
    }

    /**
     * Fixed at false; since the method is final, subclasses cannot turn immersive mode on.
     */
    @Override public final boolean isImmersiveMode() {
        return false;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Objects.requireNonNull(configuration);
        super.onConfigurationChanged(configuration);

        // The superclass runs first, so plugins see the change after the activity has handled it;
        // this call and onNewIntent pass only the event, not the activity.
        for (PluginHandle pluginHandle : PluginManager.plugins.values()) {
            pluginHandle.instance.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration runs after super.onCreate, so plugins only see an activity whose base setup
        // has finished.
        PluginManager.register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Plugins are notified before this activity is removed from PluginManager.activities.
        for (PluginHandle pluginHandle : PluginManager.plugins.values()) {
            // The lifecycle triggers receive this activity, so each plugin can tell which activity
            // the event came from.
            pluginHandle.instance.triggerOnDestroy$tauri_android_release(this);
        }

        PluginManager.activities.remove(this);
        // 如果当前被关闭的 activity 是 PluginManager.current，就将其替换为剩余 activity 中的第一个（没有则为 null）
        if (IntentHelper.equalsNullable(PluginManager.current, this)) {
            Iterable iter = PluginManager.activities.keySet();
            Object first = null;
            // The List branch and the iterator branch give the same result, the first key or null
            // when none are left, so current never points to the activity being destroyed.
            if (iter instanceof List) {
                List list = (List) iter;
                if (!list.isEmpty()) {
                    first = list.get(0);
                }
            } else {
                Iterator iterator = iter.iterator();
                if (iterator.hasNext()) {
                    first = iterator.next();
                }
            }
            // The cast also lets null through, which leaves PluginManager without a current
            // activity.
            PluginManager.current = (ActivityHandle) first;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Objects.requireNonNull(intent);
        super.onNewIntent(intent);

        for (PluginHandle pluginHandle : PluginManager.plugins.values()) {
            pluginHandle.instance.onNewIntent(intent);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        for (PluginHandle pluginHandle : PluginManager.plugins.values()) {
            pluginHandle.instance.triggerOnPause$tauri_android_release(this);
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        for (PluginHandle pluginHandle : PluginManager.plugins.values()) {
            pluginHandle.instance.triggerOnRestart$tauri_android_release(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        for (PluginHandle pluginHandle : PluginManager.plugins.values()) {
            pluginHandle.instance.triggerOnResume$tauri_android_release(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        for (PluginHandle pluginHandle : PluginManager.plugins.values()) {
            pluginHandle.instance.triggerOnStop$tauri_android_release(this);
        }
    }
}
