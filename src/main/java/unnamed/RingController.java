package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one alarm ring at a time: the saved custom sound or the default alarm, looping on the
 * alarm stream until its time is up or it is stopped.
 */
public final class RingController {
    public static final RingController INSTANCE = new RingController();
    /** The id of the ring that plays, or null. */
    public static volatile String current;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final AudioFocusListener focusListener = new AudioFocusListener();
    private static String ringId;
    private static MediaPlayer player;
    private static AudioManager focusHolder;
    private static Callback onEnd;

    private RingController() {
    }

    /** Decodes the Base64 sound and saves it as files/alert-sound/custom. */
    public void saveCustomSound(Context context, String base64) throws Exception {
        byte[] data;
        try {
            data = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0) throw new Exception("铃声数据无效");
        File dir = new File(context.getFilesDir(), "alert-sound");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "custom"))) {
            out.write(data);
        }
    }

    /** Sets "sound" in the saved ring settings. */
    public void selectSound(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE);
        JSONObject ring;
        try {
            ring = new JSONObject(prefs.getString("ring", "{}")).put("sound", name);
        } catch (JSONException e) {
            ring = new JSONObject(Map.of("sound", name));
        }
        prefs.edit().putString("ring", ring.toString()).apply();
    }

    /**
     * Stops what rings, then rings for the given seconds (0: until stopped) and runs onEnd when the
     * ring ends. Alert rings (not previews) hold audio focus while they play.
     */
    public static void play(Context context, String alertId, JSONObject ring, int seconds, boolean preview,
                            Callback onEnd) {
        stop(null);
        current = alertId;
        ringId = alertId;
        RingController.onEnd = onEnd;
        File custom = new File(context.getFilesDir(), "alert-sound/custom");
        Uri sound = "custom".equals(ring.optString("sound")) && custom.exists()
                ? Uri.fromFile(custom) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        float volume = (float) Math.min(1.0, Math.max(0.0, ring.optDouble("volume", 1.0)));
        boolean fadeIn = ring.optBoolean("fadeIn");
        if (!preview && Build.VERSION.SDK_INT >= 26) {
            focusHolder = context.getSystemService(AudioManager.class);
            new DeferredAction(0, focusHolder, new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attributes)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build()).call();
        }
        player = new MediaPlayer();
        try {
            player.setAudioAttributes(attributes);
            player.setDataSource(context, sound);
            player.setLooping(true);
            setVolume(fadeIn ? volume / 10 : volume);
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            player = null;
        }
        if (fadeIn) {
            // Ten steps, one a second, from a tenth of the volume up to all of it.
            for (int step = 1; step < 10; step++) {
                float level = volume * (step + 1) / 10;
                handler.postDelayed(() -> setVolume(level), step * 1000L);
            }
        }
        if (seconds > 0) handler.postDelayed(() -> stop(alertId), seconds * 1000L);
    }

    /** Stops the ring when it is alertId's (null: any ring), then runs its onEnd. */
    public static void stop(String alertId) {
        if (ringId == null || alertId != null && !alertId.equals(ringId)) return;
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        if (focusHolder != null) {
            new DeferredAction(1, focusHolder, focusListener).call();
            focusHolder = null;
        }
        current = null;
        ringId = null;
        Callback end = onEnd;
        onEnd = null;
        if (end != null) end.call();
    }

    /** Marks the ring of that id (or none) as the one that plays. */
    public static void setActive(String id) {
        current = id;
    }

    private static void setVolume(float level) {
        if (player != null) player.setVolume(level, level);
    }
}
