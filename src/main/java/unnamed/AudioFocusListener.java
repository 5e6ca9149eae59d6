package unnamed;

import android.media.AudioManager;

/**
 * The listener that ring focus requests carry; an alarm keeps ringing through focus changes.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
