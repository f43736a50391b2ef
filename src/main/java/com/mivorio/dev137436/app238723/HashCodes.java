/*
 * Folds an object into a running hash with multiplier 37 and walks arrays element by element,
 * nested arrays included.
 */
package com.mivorio.dev137436.app238723;

import java.lang.reflect.Array;

public final class HashCodes {

    public static int combineHash(int hash, Object o) {
        if (o == null) {
            return hash * 37 + 0;
        }

        if (!o.getClass().isArray()) {
            // For example, combineHash(1, 5) gives 5 + 37 = 42; an empty array leaves the hash
            // unchanged.
            return o.hashCode() + hash * 37;
        }

        int l = Array.getLength(o);
        for (int i = 0; i < l; ++i) {
            hash = combineHash(hash, Array.get(o, i));
        }

        return hash;
    }

}
