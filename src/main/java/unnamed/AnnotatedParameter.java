package unnamed;

/** A parameter accessor at an index. */
public final class AnnotatedParameter extends TypeInfo {
    public final int index;

    public AnnotatedParameter(JavaType type, int index) {
        super(type);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
