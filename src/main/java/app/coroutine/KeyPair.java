/*
 * Value pair of a KeyType and an Integer copied from an AppHelper's first and second fields;
 * equals and hashCode depend only on these two, so equal pairs hash alike.
 */
package app.coroutine;

import java.util.Arrays;

import app.core.AppHelper;
import app.util.ObjectUtils;

public final class KeyPair {
    public final KeyType key;
    public final Integer index;

    public KeyPair(AppHelper appHelper) {
        // The casts throw ClassCastException if the helper holds non-null values of other types.
        this.key = (KeyType) appHelper.first;
        this.index = (Integer) appHelper.second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof KeyPair) {
            KeyPair keyPair = (KeyPair) obj;
            return ObjectUtils.equal(this.key, keyPair.key) && ObjectUtils.equal(this.index, keyPair.index) && ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.key, this.index, null, null});
    }
}
