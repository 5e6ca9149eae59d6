// Stand-in for Tauri's Android library (app.tauri): a loaded plugin and its commands.
package app.tauri.plugin;

import app.tauri.annotation.Command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PluginHandle {

    /** The plugin. */
    public final Plugin instance;

    public PluginHandle(Plugin plugin) {
        instance = plugin;
    }

    /** Runs the plugin's command of the call's name; an unknown command or a throw rejects it. */
    public void invoke(Invoke invoke) {
        try {
            Method method = instance.getClass().getMethod(invoke.command, Invoke.class);
            if (!method.isAnnotationPresent(Command.class)) throw new NoSuchMethodException(invoke.command);
            method.invoke(instance, invoke);
        } catch (InvocationTargetException e) {
            invoke.reject(String.valueOf(e.getCause().getMessage()));
        } catch (ReflectiveOperationException e) {
            invoke.reject("No command " + invoke.command);
        }
    }
}
