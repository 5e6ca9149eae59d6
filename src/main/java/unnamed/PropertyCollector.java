/*
 * Gathers PropertyRef entries for a class and for the types its config links to. findProperties
 * and findPropertiesFromBase walk the links with collectPropertiesRecursive, which keeps named
 * refs by name and visited types in a set. buildPropertyList then adds unnamed refs for types that
 * never got a name. findPropertiesForProperty instead uses addPropertiesRecursive, which keys refs
 * by type so each type appears once. Links come from MapperConfig.findPropertyInfos, and each
 * linked type is described through BeanIntrospector.introspect.
 */
package unnamed;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class PropertyCollector extends MapUtils implements Serializable {

    public PropertyCollector() {
        super(0);
    }

    public ArrayList findProperties(ConfigContext context, BeanDescription desc) {
        Class baseClass = desc.beanClass;
        HashSet seen = new HashSet();
        LinkedHashMap props = new LinkedHashMap();
        PropertyRef bt = new PropertyRef(baseClass, null);
        // The walk starts from an unnamed ref for the bean class, which gets a name only from
        // findImplicitName or a later linked ref.
        collectPropertiesRecursive(desc, bt, context, seen, props);
        return buildPropertyList(baseClass, seen, props);
    }

    public ArrayList findPropertiesFromBase(ConfigContext context, Annotated member, JavaType baseType) {
        MapperConfig config = context.getConfig();
        Class baseClass = baseType.rawClass;
        HashSet seen = new HashSet();
        LinkedHashMap props = new LinkedHashMap();

        PropertyRef bt = new PropertyRef(baseClass, null);
        collectPropertiesRecursive(BeanIntrospector.introspect(context, baseClass, context) , bt, context, seen, props);
        // The member's refs are walked after the base type, sharing the same seen set and map. A
        // later ref reusing a name replaces the earlier entry but keeps its position in the
        // LinkedHashMap.
        if (member != null) {
            List li = config.findPropertyInfos(member);
            if (li != null) {
                Iterator it = li.iterator();
                while (it.hasNext()) {
                    PropertyRef ref = (PropertyRef) it.next();
                    collectPropertiesRecursive(BeanIntrospector.introspect(context, ref.type, context), ref, context, seen, props);
                }
            }
        }
        return buildPropertyList(baseClass, seen, props);
    }

    public ArrayList findPropertiesForProperty(ConfigContext context, Annotated prop, JavaType baseType) {
        MapperConfig config = context.getConfig();
        Class baseClass;
        // A non-null baseType wins over the property's raw type. If both are null,
        // Logger.error throws IllegalStateException.
        if (baseType != null)
            baseClass = baseType.rawClass;
        else if (prop == null) {
            Logger.error("Both property and base type are nulls");
            return null;
        } else
            baseClass = prop.getRawType();

        HashMap collected = new HashMap();
        // Here the member's refs go in before the base type. A type reached both ways keeps the
        // member's ref, unless that ref is unnamed and the base walk supplies a name.
        if (prop != null) {
            List li = config.findPropertyInfos(prop);
            if (li != null) {
                Iterator it = li.iterator();
                while (it.hasNext()) {
                    PropertyRef ref = (PropertyRef) it.next();
                    addPropertiesRecursive(BeanIntrospector.introspect(context, ref.type, context), ref, context, config, collected);
                }
            }
        }

        PropertyRef bt = new PropertyRef(baseClass, null);
        addPropertiesRecursive(BeanIntrospector.introspect(context, baseClass, context), bt, context, config, collected);
        // The order follows HashMap iteration, not the order of discovery.
        return new ArrayList(collected.values());
    }

    public static void addPropertiesRecursive(BeanDescription desc, PropertyRef current, ConfigContext context, MapperConfig config, HashMap collected) {
        
        // An unnamed ref takes the implicit name found for its type, if there is one.
        if (!current.hasName()) {
            String n = config.findImplicitName(desc);
            if (n != null) {
                current = new PropertyRef(current.type, n);
            }
        }
        // Entries are keyed by type alone; a named entry replaces an unnamed one.
        PropertyRef key = new PropertyRef(current.type, null);
        if (collected.containsKey(key)) {
            if (current.hasName()) {
                PropertyRef old = (PropertyRef) collected.get(key);
                if (!old.hasName()) {
                    collected.put(key, current);
                }
            }
            // A type already present is never expanded again, which also ends cycles between
            // linked types.
            return;
        }
        collected.put(key, current);
        List li = config.findPropertyInfos(desc);
        if (li != null && !li.isEmpty()) {
            Iterator it = li.iterator();
            while (it.hasNext()) {
                PropertyRef ref = (PropertyRef) it.next();
                addPropertiesRecursive(BeanIntrospector.introspect(context, ref.type, context), ref, context, config, collected);
            }
        }
    }

    public static void collectPropertiesRecursive(BeanDescription desc, PropertyRef current,
                                             ConfigContext context, HashSet seen, LinkedHashMap props) {
        MapperConfig config = context.getConfig();
        if (!current.hasName()) {
            String n = config.findImplicitName(desc);
            if (n != null)
                current = new PropertyRef(current.type, n);
        }
        // Refs are keyed by name, so two types sharing a name keep only the last one reached.
        if (current.hasName())
            props.put(current.name, current);
        // seen.add returns false for a visited type, which stops the recursion and breaks cycles.
        // The name was already recorded above, so a revisited ref can still replace a name entry.
        if (seen.add(current.type)) {
            List li = config.findPropertyInfos(desc);
            if (li != null && !li.isEmpty()) {
                Iterator it = li.iterator();
                while (it.hasNext()) {
                    PropertyRef ref = (PropertyRef) it.next();
                    collectPropertiesRecursive(BeanIntrospector.introspect(context, ref.type, context),
                            ref, context, seen, props);
                }
            }
        }
    }

    public static ArrayList buildPropertyList(Class baseClass, HashSet seen, LinkedHashMap props) {
        ArrayList result = new ArrayList(props.values());
        // Types without a named entry are added unnamed, except an abstract base class.
        Iterator it = props.values().iterator();
        while (it.hasNext()) {
            PropertyRef ref = (PropertyRef) it.next();
            // This removes named types from the caller's set. For example, seen {A, B, C} with
            // names for A and C leaves B, which is then added as an unnamed ref.
            seen.remove(ref.type);
        }
        for (Object o : seen) {
            Class bc = (Class) o;
            // An abstract class is skipped only when it is the base class. Other abstract types
            // still get an unnamed entry.
            if (bc == baseClass && Modifier.isAbstract(bc.getModifiers()))
                continue;
            result.add(new PropertyRef(bc, null));
        }
        return result;
    }
}
