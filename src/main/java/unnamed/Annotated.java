package unnamed;

/** Something that has a type. */
public abstract class Annotated {
    public abstract Class getRawType();

    public abstract JavaType getType();
}
