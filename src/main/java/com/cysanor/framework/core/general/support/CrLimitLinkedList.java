package com.cysanor.framework.core.general.support;

import java.util.LinkedList;

@Deprecated
public class CrLimitLinkedList<T> extends LinkedList<T> {

    /**
     * Fixed so the serialized form stays compatible.
     */
    static final long serialVersionUID = -1930781261402569980L;
    private int limit = -1;
    private T lastObject;


    public CrLimitLinkedList(int limit) {
        super();
        this.limit = limit;
    }

    @Override
    public boolean add(T object) {
        //If this set is at its limit. Always remove the last.
        if (size() == limit) {
            // Appends at the tail but also evicts the tail, so the previous last element is
            // replaced. This holds for duplicates too, so size never exceeds limit.
            removeLast();
        }

        lastObject = object;
        return super.add(object);
    }

    @Override
    public void addFirst(T object) {
        // Moves an existing element to the front instead of duplicating it. Otherwise, at the
        // limit, the tail is dropped first.
        if (contains(object)) {
            remove(object);
        } else if (size() == limit) {
            removeLast();
        }

        super.addFirst(object);
    }
}
