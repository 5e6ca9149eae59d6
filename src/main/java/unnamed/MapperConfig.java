package unnamed;

import java.util.List;

/** The caller's strategy for names and property refs. */
public interface MapperConfig {
    /** The implicit name of a described type, or null. */
    String findImplicitName(BeanDescription desc);

    /** The PropertyRefs declared on a, or null. */
    List findPropertyInfos(Annotated a);
}
