/*
 * Tests PropertyCollector, PropertyDefinition and RecursiveType, with the test class itself acting
 * as MapperConfig. ctx hands back this instance, so the collector calls findImplicitName and
 * findPropertyInfos here to get names and references. findImplicitName names only Integer ("i"),
 * and findPropertyInfos returns null for every class except Number and Integer.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

/** Number (abstract) refers to Integer, named "i", and Long; Integer refers back to Number. */
public class PropertyTest implements MapperConfig {
    final ConfigContext ctx = () -> this;
    final PropertyCollector collector = new PropertyCollector();

    public String findImplicitName(BeanDescription d) {
        return d.beanClass == Integer.class ? "i" : null;
    }

    public List findPropertyInfos(Annotated a) {
        Class c = a.getRawType();
        return c == Number.class ? List.of(ref(Integer.class), ref(Long.class))
                : c == Integer.class ? List.of(ref(Number.class)) : null;
    }

    static PropertyRef ref(Class c) {
        return new PropertyRef(c, null);
    }

    static JavaType type(Class c) {
        // A plain TypeBase for the class, with every other argument null, zero or false.
        return new TypeBase(c, null, null, null, 0, null, null, false);
    }

    @Test public void findPropertiesNamesFirstAndDropsTheAbstractBase() {
        // Starting from Number gives the refs to Integer and Long, and Number itself is left out.
        // The Integer ref carries the name "i" and the Long ref has no name.
        List r = collector.findProperties(ctx, BeanIntrospector.introspect(ctx, Number.class, ctx));
        assertEquals(List.of(ref(Integer.class), ref(Long.class)), r);
        assertEquals("i", ((PropertyRef) r.get(0)).name);
        assertFalse(((PropertyRef) r.get(1)).hasName());
    }

    @Test public void findPropertiesFromBaseAddsTheMembersRefs() {
        // Starting from Integer with the base type Long gives three refs, the first named "i".
        List r = collector.findPropertiesFromBase(ctx, BeanIntrospector.introspect(ctx, Integer.class, ctx), type(Long.class));
        assertEquals(3, r.size());
        assertEquals("i", ((PropertyRef) r.get(0)).name);
    }

    @Test public void findPropertiesForPropertyEndsCyclesAndNeedsAnInput() {
        // Number leads to Integer, which leads back to Number. The walk still ends with three
        // entries, and a null type throws IllegalStateException.
        assertEquals(3, collector.findPropertiesForProperty(ctx, null, type(Number.class)).size());
        assertThrows(IllegalStateException.class, () -> collector.findPropertiesForProperty(ctx, null, null));
    }

    @Test public void constructKeepsOnlyANonDefaultInclusion() {
        PropertyName n = new PropertyName("p");
        // A null inclusion gives the shared DEFAULT_SETTINGS, while NON_NULL is kept. Metadata
        // stays at DEFAULT, and the raw type is Object when there is no accessor.
        assertSame(PropertyBase.DEFAULT_SETTINGS, PropertyDefinition.construct(ctx, null, n, null, null).getInclusion());
        PropertyDefinition d = PropertyDefinition.construct(ctx, null, n, null, Inclusion.NON_NULL);
        assertEquals(Inclusion.NON_NULL, d.getInclusion().value);
        assertSame(PropertyMetadata.DEFAULT, d.getMetadata());
        assertEquals(Object.class, d.getRawType());
    }

    @Test public void theAccessorsClassDecidesItsRole() {
        JavaType t = type(String.class);
        PropertyName n = new PropertyName("p");
        // The accessor's class sets the role: a field, a setter, or a parameter. A parameter at
        // index 0 counts as a constructor parameter and one at index 1 as a setter parameter.
        PropertyDefinition f = new PropertyDefinition(this, new AnnotatedField(t), n, null, null);
        PropertyDefinition s = new PropertyDefinition(this, new AnnotatedSetter(t), n, null, null);
        PropertyDefinition p0 = new PropertyDefinition(this, new AnnotatedParameter(t, 0), n, null, null);
        PropertyDefinition p1 = new PropertyDefinition(this, new AnnotatedParameter(t, 1), n, null, null);
        assertTrue(f.hasField() && f.getFields().hasNext() && !f.hasSetter());
        assertTrue(s.hasSetter() && !s.getFields().hasNext());
        assertTrue(p0.getCtorParameter() != null && !p0.hasSetterParameter());
        assertTrue(p1.hasSetterParameter() && p1.getCtorParameter() == null);
    }

    @Test public void recursiveTypeDelegatesOnceResolved() {
        // While unresolved, the recursive type reports UNKNOWN_TYPE as its superclass and "?" as
        // its erased description. Once _referencedType is set, both come from the referenced type.
        RecursiveType r = new RecursiveType(List.class, null, null, null, 0, null, null, false);
        assertSame(TypeBase.UNKNOWN_TYPE, r.getSuperClass());
        assertEquals("?", r.appendErasedDescription(new StringBuilder()).toString());
        JavaType sup = type(Object.class);
        r._referencedType = new TypeBase(String.class, null, sup, null, 0, null, null, false);
        assertSame(sup, r.getSuperClass());
        assertEquals("[recursive type; java.lang.String]", r.toString());
        // The overrides show that the erased description is taken from the referenced type, not
        // built from List.class.
        r._referencedType = new TypeBase(List.class, null, sup, null, 0, null, null, false) {
            @Override public StringBuilder appendDescription(StringBuilder sb) {
                return sb.append("java.util.List<java.lang.String>");
            }
            @Override public StringBuilder appendErasedDescription(StringBuilder sb) {
                return sb.append("java.util.List");
            }
        };
        assertEquals("java.util.List", r.appendErasedDescription(new StringBuilder()).toString());
    }
}
