/*
 * Callback adapter that forwards a channel id and a JSON string to PluginManager.sendChannelData,
 * then returns the unit result.
 */
package unnamed;

import app.tauri.plugin.PluginManager;

public final class PluginDispatcher implements BiCallback {
    @Override
    public final Object invoke(Object channelId, Object json) {
        PluginManager.sendChannelData((Long) channelId, (String) json);
        return UnitResult.INSTANCE;
    }
}
