/*
 * Receives query results from XPath4SAX through three handle overloads: a matched element with its
 * attributes, a matched attribute's name and value, or a run of text. Results can also be held per
 * query id with putAttributes or putString. handleLast releases them, and XPath4SAX calls it when
 * a query's dependent stops matching.
 */
package com.cysanor.networkingframework.xpath;

import java.util.HashMap;
import java.util.Map;

public abstract class XPath4SAXHandler {
    protected XPath4SAXHandler(){}

    protected HashMap<Enum, Map<String, String>> attributeStorage = new HashMap<>();
    protected HashMap<Enum, String> stringStorage = new HashMap<>();

    public abstract void handle(Enum queryId, String name, Map<String, String> attributes);
    public abstract void handle(Enum queryId, String mainPart, String key, String value);
    public abstract void handle(Enum queryId, String text);

    public void handleLast(Enum queryId) {
        // Stored attributes take priority over a stored string and are sent with an empty name.
        // The released entry is removed, so a repeat call sends nothing until something new is
        // stored.
        if(attributeStorage.get(queryId) != null) {
            handle(queryId, "", attributeStorage.get(queryId));
            attributeStorage.remove(queryId);
        } else if (stringStorage.get(queryId) != null) {
            handle(queryId, stringStorage.get(queryId));
            stringStorage.remove(queryId);
        }
    }

    public void putAttributes(Enum queryId, Map<String, String> attributes){
        attributeStorage.put(queryId, attributes);
    }

    public void putString(Enum queryId, String text){
        stringStorage.put(queryId, text);
    }
}
