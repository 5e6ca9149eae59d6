package unnamed;

/** The platform implementation chosen by PlatformHolder. */
public abstract class Platform {
}
