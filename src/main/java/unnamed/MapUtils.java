/*
 * Provides three things: the monitor server's base URL from a string resource, the server
 * credential, and the broadcast that stops an alert's ring. The credential sits in preferences as
 * a Base64 IV, a colon, then Base64 ciphertext. It is decrypted with an AES key held in the
 * Android Keystore. quoteCredential asks credentialKey not to create a key, and any failure gives
 * an empty string.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.melmevo.kanpan.R;
import com.melmevo.monitor.AlertStopReceiver;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The monitor server's address and credential, and the stop-ring intent of alerts.
 */
public class MapUtils {
    public MapUtils() {
    }

    public MapUtils(int i) {
    }

    /** The server's base URL. */
    public static String quoteEndpoint(Context context) {
        return context.getString(R.string.monitor_api);
    }

    /** The AES-256 GCM key that encrypts the credential; made when missing and create is true, else null. */
    public static SecretKey credentialKey(boolean create) throws Exception {
        // The Android Keystore must be loaded, with a null parameter, before its keys can be read.
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        SecretKey key = (SecretKey) store.getKey("kanpan-quote-credential", null);
        // With create false, a missing key comes back as null; in quoteCredential, Cipher.init
        // then throws and the result is "".
        if (key != null || !create) return key;
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The generated key stays inside the keystore and can only encrypt and decrypt with GCM;
        // GCM takes no padding, hence ENCRYPTION_PADDING_NONE.
        generator.init(new KeyGenParameterSpec.Builder("kanpan-quote-credential",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    /** The stored credential ("&lt;iv&gt;:&lt;ciphertext&gt;") decrypted; "" when absent or unreadable. */
    public static String quoteCredential(Context context) {
        String stored = context.getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE)
                .getString("quote-credential", null);
        if (stored == null) return "";
        try {
            // With no colon, colon is -1 and substring throws; the catch turns that into "".
            int colon = stored.indexOf(':');
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, credentialKey(false),
                    new GCMParameterSpec(128, Base64.decode(stored.substring(0, colon), Base64.NO_WRAP)));
            // doFinal also verifies the GCM tag, so altered data or a different key throws and
            // yields "".
            return new String(cipher.doFinal(Base64.decode(stored.substring(colon + 1), Base64.NO_WRAP)),
                    Encodings.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The broadcast that stops the alert's ring (stop action and swipe). */
    public static PendingIntent alertIntent(Context context, String alertId) {
        Intent intent = new Intent(context, AlertStopReceiver.class)
                .setAction("com.melmevo.monitor.STOP_RING")
                .setData(Uri.parse("kanpan://ring/" + alertId))
                .putExtra("kanpan_stop_ring", alertId);
        // The request code is alertId.hashCode(). FLAG_UPDATE_CURRENT replaces the extras of a
        // matching existing intent.
        return PendingIntent.getBroadcast(context, alertId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
