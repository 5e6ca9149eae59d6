/*
 * Describes a bean by its raw class alone. getType builds a new TypeBase for that class, with
 * empty bindings and no supertype, on every call.
 */
package unnamed;

/** Describes a bean class. */
public final class BeanDescription extends Annotated {
    public final Class beanClass;

    public BeanDescription(Class beanClass) {
        this.beanClass = beanClass;
    }

    @Override
    public Class getRawType() {
        return beanClass;
    }

    @Override
    public JavaType getType() {
        return new TypeBase(beanClass, TypeBase.EMPTY_BINDINGS, null, null, 0, null, null, false);
    }
}
