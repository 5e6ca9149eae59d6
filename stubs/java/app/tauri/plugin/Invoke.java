// Stand-in for Tauri's Android library (app.tauri): one call of a plugin command from the web UI.
package app.tauri.plugin;

public class Invoke {

    /** Receives the answer of a call: data when resolved, an error message when rejected. */
    public interface Listener {
        void onAnswer(Invoke invoke, JSObject data, String error);
    }

    public final String command;
    private final JSObject args;
    private final Listener listener;

    public Invoke(String command, JSObject args, Listener listener) {
        this.command = command;
        this.args = args;
        this.listener = listener;
    }

    /** The call's arguments. */
    public JSObject getArgs() {
        return args;
    }

    /** Rejects the call. */
    public void reject(String message) {
        listener.onAnswer(this, null, message);
    }

    /** Resolves the call without data. */
    public void resolve() {
        resolve(new JSObject());
    }

    /** Resolves the call with data. */
    public void resolve(JSObject data) {
        listener.onAnswer(this, data, null);
    }
}
