package com.cysanor.framework.core.general.support;

import java.util.HashSet;

@Deprecated
public class CrLimitHashSet<T> extends HashSet<T> {

    private int limit = -1;
    private T lastObject;

    public CrLimitHashSet(int limit) {
        // The limit doubles as the initial capacity, so a negative limit throws
        // IllegalArgumentException.
        super(limit);
        this.limit = limit;
    }

    @Override
    public boolean remove(Object object) {
        return super.remove(object);
    }

    @Override
    public boolean add(T object) {

        //If this set is at its limit and its the first time its inserted. Always remove the last.
        if (size() == limit && !contains(object)) {
            // A HashSet keeps no order, so the most recently added element is evicted, not the
            // oldest.
            remove(lastObject);
        }

        lastObject = object;
        return super.add(object);
    }

}
