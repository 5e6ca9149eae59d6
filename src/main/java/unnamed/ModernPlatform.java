package unnamed;

/** The platform for SDK 34 and later, or an unknown level. */
public final class ModernPlatform extends Platform {
}
