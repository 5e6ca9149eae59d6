/*
 * Serializable composite key made of a type, an optional scope class and a key object. The hash is
 * computed once in the constructor and returned as is by hashCode; equals compares the three
 * fields.
 */
package unnamed;

import java.io.Serializable;

public final class IdKey
    implements Serializable
{
    public final int hash;

    public final Class<?> type;
    public final Class<?> scope;
    public final Object key;

    /**
     * A null key raises IllegalStateException with the message through Logger.error.
     */
    public IdKey(Class<?> t, Class<?> _scope, Object _key)
    {
        if (_key == null) {
            Logger.error("Can not construct IdKey for null key");
        }
        type = t;
        scope = _scope;
        key = _key;
        // The hash is the key's hash plus the type name's hash, XORed with the scope name's hash
        // when a scope is given. A null scope leaves the sum unchanged.
        int h = _key.hashCode() + t.getName().hashCode();
        if (_scope != null) h ^= _scope.getName().hashCode();
        hash = h;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // Only exact IdKey instances can match. The key is compared with equals, while type and
        // scope are compared by reference.
        if (o.getClass() != IdKey.class) return false;
        IdKey other = (IdKey) o;
        return other.key.equals(key) && other.type == type
            && other.scope == scope;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString()
    {
        return String.format("[ObjectId: key=%s, type=%s, scope=%s]",
                key, type.getName(), (scope == null) ? "NONE" : scope.getName());
    }
}
