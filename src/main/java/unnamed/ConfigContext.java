package unnamed;

/** Hands out the mapper configuration; implemented by the caller. */
public interface ConfigContext {
    MapperConfig getConfig();
}
