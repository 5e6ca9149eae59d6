package unnamed;

import android.app.Notification;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * API 26 calls kept in their own class, so older releases never load them.
 */
public final class ApiCompat {
    private ApiCompat() {
    }

    /** A notification builder posting to the channel. */
    public static Notification.Builder createBuilder(Context context, String channel) {
        return new Notification.Builder(context, channel);
    }

    /** Asks for audio focus with the request. */
    public static void requestAudioFocus(AudioManager manager, AudioFocusRequest request) {
        manager.requestAudioFocus(request);
    }

    /** Called before the notification channel API is used; there is nothing to prepare. */
    public static void prepareChannelApi() {
    }
}
