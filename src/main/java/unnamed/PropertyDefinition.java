/*
 * Describes a property backed by a single Annotated member, with a name, metadata and inclusion
 * settings. Each accessor query checks the member's runtime type: a field answers the field
 * queries, a setter the setter queries, and a parameter the setter-parameter or
 * constructor-parameter query depending on its index. construct builds an instance from a
 * ConfigContext and turns an Inclusion value into settings. isRequired and isEnabled always return
 * false, and fixAccess does nothing.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

public final class PropertyDefinition extends PropertyBase {
    public final static int DEFAULT_FLAG = 0;

    public final PropertyName _name;

    public final Annotated _accessor;

    public final PropertyMetadata _metadata;

    public final InclusionSettings inclusion;

    public PropertyDefinition(MapperConfig config, Annotated member,
            PropertyName fullName, PropertyMetadata metadata,
            InclusionSettings inclusion) {
        _accessor = member;
        _name = fullName;
        // A null metadata becomes PropertyMetadata.DEFAULT, so getMetadata never returns null.
        _metadata = (metadata == null) ? PropertyMetadata.DEFAULT : metadata;
        this.inclusion = inclusion;
    }

    public static PropertyDefinition construct(ConfigContext context, TypeInfo type,
            PropertyName name, PropertyMetadata md, Inclusion inclusion) {

        MapperConfig config = context.getConfig();
        // A null inclusion or USE_DEFAULTS gives DEFAULT_SETTINGS. Any other value is wrapped in
        // new InclusionSettings with the other three arguments null.
        return new PropertyDefinition(config, type, name, md,
                (inclusion == null || inclusion == Inclusion.USE_DEFAULTS) ? DEFAULT_SETTINGS :
                        (inclusion == Inclusion.USE_DEFAULTS ? InclusionSettings.EMPTY
                                : new InclusionSettings(inclusion, null, null, null)));
    }

    @Override
    public PropertyName getFullName() {
        return this._name;
    }

    @Override
    public InclusionSettings getInclusion() {
        return inclusion;
    }

    @Override
    public PropertyMetadata getMetadata() {
        return _metadata;
    }

    @Override
    public String getName() {
        // Returns only the simple part of the full name.
        return _name.simpleName;
    }

    @Override
    public boolean hasName(PropertyName name) {
        return _name.equals(name);
    }

    @Override
    public boolean hasField() {
        return _accessor instanceof AnnotatedField;
    }

    @Override
    public AnnotatedField getField() {
        return (_accessor instanceof AnnotatedField) ? ((AnnotatedField) _accessor) : null;
    }

    @Override
    public JavaType getType() {
        // Without an accessor, the type is reported as unknown.
        if (_accessor == null) {
            return TypeFactory.unknownType();
        }
        return _accessor.getType();
    }

    @Override
    public Class getRawType() {
        // Without an accessor, the raw type falls back to Object.class.
        if (_accessor == null) {
            return Object.class;
        }
        return _accessor.getRawType();
    }

    @Override
    public boolean hasSetter() {
        return _accessor instanceof AnnotatedSetter;
    }

    @Override
    public AnnotatedSetter getSetter() {
        return (_accessor instanceof AnnotatedSetter) ? ((AnnotatedSetter) _accessor) : null;
    }

    @Override
    public Iterator getFields() {
        AnnotatedField f = getField();
        // Yields at most one field: the shared empty iterator when the accessor isn't a field,
        // otherwise a one-element iterator.
        return (f == null) ?
                ClassUtils.EMPTY_ITERATOR : Collections.singleton(f)
                .iterator();
    }

    @Override
    public boolean hasSetterParameter() {
        return getSetterParameter() != null;
    }

    @Override
    public AnnotatedParameter getSetterParameter() {
        // Index 1 counts as the setter parameter and index 0 as the constructor parameter. A
        // parameter at any other index answers neither query.
        return (_accessor instanceof AnnotatedParameter && ((AnnotatedParameter) _accessor)
                .getIndex() == 1) ? ((AnnotatedParameter) _accessor) : null;
    }

    @Override
    public AnnotatedParameter getCtorParameter() {
        return (_accessor instanceof AnnotatedParameter && ((AnnotatedParameter) _accessor)
                .getIndex() == 0) ? ((AnnotatedParameter) _accessor) : null;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void fixAccess(){
        return;
    }

}
