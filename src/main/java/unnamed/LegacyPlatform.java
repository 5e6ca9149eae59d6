package unnamed;

/** The platform for SDK levels below 34. */
public final class LegacyPlatform extends Platform {
}
