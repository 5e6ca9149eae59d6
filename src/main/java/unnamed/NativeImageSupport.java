/*
 * Detects a GraalVM native image from a system property, which the static initializer reads once.
 */
package unnamed;

public abstract class NativeImageSupport {

    /**
     * True only at image runtime, and only for a class with no declared methods or constructors
     * and either no fields or a type ClassUtils.isTrivialType accepts.
     */
    public static boolean isReflectionFree(Class<?> cls) {
        return isNativeImage
                && "runtime".equals(System.getProperty("org.graalvm.nativeimage.imagecode"))
                && (cls.getDeclaredFields().length == 0 || ClassUtils.isTrivialType(cls))
                && cls.getDeclaredMethods().length == 0
                && cls.getDeclaredConstructors().length == 0;
    }

    public static final boolean isNativeImage;

    static {
        isNativeImage = System.getProperty("org.graalvm.nativeimage.imagecode") != null;
    }
}
