/*
 * An abstract contract for a property definition. It covers the property's names, inclusion
 * settings, metadata and type, and whether it has a field, setter, setter parameter or constructor
 * parameter, with accessors for each. It also reports whether it is required or enabled, and
 * fixAccess. Subclasses answer every query; DEFAULT_SETTINGS is the EMPTY inclusion.
 */
package unnamed;

import java.util.Iterator;

/** Base of property definitions: their name, inclusion, type and accessor roles. */
public abstract class PropertyBase {
    public static final InclusionSettings DEFAULT_SETTINGS = InclusionSettings.EMPTY;

    public abstract PropertyName getFullName();
    public abstract InclusionSettings getInclusion();
    public abstract PropertyMetadata getMetadata();
    public abstract String getName();
    public abstract boolean hasName(PropertyName name);
    public abstract boolean hasField();
    public abstract AnnotatedField getField();
    public abstract JavaType getType();
    public abstract Class getRawType();
    public abstract boolean hasSetter();
    public abstract AnnotatedSetter getSetter();
    public abstract Iterator getFields();
    public abstract boolean hasSetterParameter();
    public abstract AnnotatedParameter getSetterParameter();
    public abstract AnnotatedParameter getCtorParameter();
    public abstract boolean isRequired();
    public abstract boolean isEnabled();
    public abstract void fixAccess();
}
