/*
 * Reads the Android SDK level once, by reflection, so the class also loads off Android, where the
 * lookup fails and sdkInt stays null.
 */
package unnamed;

public final class VersionInfo {
    /** android.os.Build.VERSION.SDK_INT, or null off Android. */
    public static final Integer sdkInt = readSdkInt();

    private VersionInfo() {
    }

    private static Integer readSdkInt() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
