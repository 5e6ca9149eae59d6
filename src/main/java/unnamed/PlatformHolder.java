package unnamed;

/**
 * Holds the {@link Platform} chosen from the reported SDK level; an unknown level
 * gets the modern implementation.
 */
public abstract class PlatformHolder {
	public static final Platform platform;

	static {
		Integer sdkInt = VersionInfo.sdkInt;
		// Fixed once at class initialization. Levels below 34 get LegacyPlatform.
		platform = sdkInt != null && sdkInt.intValue() < 34 ? new LegacyPlatform() : new ModernPlatform();
	}

	public PlatformHolder() {}

	public PlatformHolder(int i) {}
}
