/*
 * Turns an XPath-like string into an XPathQueryContainer for XPath4SAX. A regular expression finds
 * each location step in turn, and its six groups give the slash selector, the main part, an
 * optional predicate key, operator and value, and a " | " splitter. Each step becomes an XPathPart
 * typed by finalizeQueryPart. A splitter closes the current XPathQuery and starts another in the
 * same container, so the alternatives share one query id and dependent. The current container and
 * match groups are kept in fields, so an instance parses one string at a time.
 */
package com.cysanor.networkingframework.xpath;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//List of supported commands are below:
public class XPathFactory {
    public static final String[] commands = new String[]{"text()", "position()", "last()"};

    public static final String TAG = "XPathFactory";
    private static final Pattern xPathPattern = Pattern.compile("(\\.??/+)([@\\w-]+(?:\\(\\))?)(?:\\[(@?(?:[A-Za-z_][\\w-]*)?(?:\\(\\))?)([=><]*)'?([-{}_\\w\\s]*)'?])?(\\s\\|\\s)?");

    private XPathQueryContainer queries;

    private String selector;
    private String element;
    private String attribute;
    private String operator;
    private String value;
    private String splitter;

    private boolean debug = false;

    public XPathFactory(){

    }

    /**
     * "//" is Indirect and matches at any depth, "/" is Direct, and any other run of slashes stays
     * Unknown.
     */
    private static XPathPart.SelectorType selectorType(String selector){
        XPathPart.SelectorType selectorType = XPathPart.SelectorType.Unknown;
        if(selector.equals("//")) {
            selectorType = XPathPart.SelectorType.Indirect;
        } if(selector.equals("/")) {
            selectorType = XPathPart.SelectorType.Direct;
        }
        return selectorType;
    }

    /**
     * Two-character forms set the equals flag, so ">=" gives GreaterThan with equals true. An
     * empty or unrecognised operator gives Unknown.
     */
    private static XPathPart.Operator operatorType(String operator){
        XPathPart.Operator operatorType = XPathPart.Operator.Unknown;
        switch(operator){
            case ">": operatorType= XPathPart.Operator.GreaterThan; operatorType.setEquals(false); break;
            case ">=": operatorType= XPathPart.Operator.GreaterThan; operatorType.setEquals(true); break;
            case "<": operatorType= XPathPart.Operator.LessThan; operatorType.setEquals(false); break;
            case "<=": operatorType= XPathPart.Operator.LessThan; operatorType.setEquals(true); break;
            case "=": operatorType= XPathPart.Operator.Equals; operatorType.setEquals(true); break;
            default: operatorType.setEquals(false); break;
        }
        return operatorType;
    }

    public XPathQueryContainer parseXPathQuery(String query, Enum queryId){
        return parseXPathQuery(query, queryId, null);
    }

    public XPathQueryContainer parseXPathQuery(String query, Enum queryId, XPathQueryContainer dependent){
        // A new container is made on each call. A dependent makes the container start Waiting, and
        // handleHtmlElement wakes it once the dependent is Found.
        queries = new XPathQueryContainer();
        queries.setQueryId(queryId);
        queries.setTextQuery(false);

        if(dependent != null) {
            queries.setDependent(dependent);
            queries.setStatus(XPathQuery.Status.Waiting);
        } else {
            queries.setStatus(XPathQuery.Status.Searching);
        }

        XPathQuery instance = new XPathQuery();

        queries.getQueryList().add(instance);

        instance.setContainer(queries);

        if(debug) {
            Log.e(TAG, query);
        }

        Matcher matcher = xPathPattern.matcher(query);
        while (matcher.find()){
            XPathPart queryPart = new XPathPart();

            selector = matcher.group(1);
            element = matcher.group(2);
            attribute = matcher.group(3);
            operator = matcher.group(4);
            value = matcher.group(5);
            splitter = matcher.group(6);

            if(selector != null) {
                // A leading "." as in ./a is dropped, so the step keeps only its slashes for
                // selectorType.
                selector = selector.replace(".", "");
                queryPart.setSelectorType(selectorType(selector));
            }

            if(element != null) {
                // Marking the whole container as a text query lets handleText send it text events.
                if(element.equals("text()")) {
                    queries.setTextQuery(true);
                    instance.setHasText(true);
                }
                queryPart.setMainPart(element);
            }

            if(attribute != null) {
                if (attribute.startsWith("@")) {
                    attribute = attribute.substring(1, attribute.length());
                }
                queryPart.setSubPartKey(attribute);
            }

            if(operator != null) {
                queryPart.setOperator(operatorType(operator));
            } else {
                queryPart.setOperator(XPathPart.Operator.Unknown);
            }

            if(value != null) {
                queryPart.setSubPartValue(value);
            }

            // A splitter ends this alternative: its last part is typed, the query is finalized,
            // and a new XPathQuery is opened for the steps that follow.
            if(splitter != null){
                instance.addQueryPart(queryPart);
                finalizeQueryPart(instance, queryPart);
                instance.finalizeQuery();

                instance = new XPathQuery();
                instance.setContainer(queries);
                queries.getQueryList().add(instance);
            } else {
                instance.addQueryPart(queryPart);
                finalizeQueryPart(instance, queryPart);
            }
        }

        // Finalizes the last alternative, or the only one.
        instance.finalizeQuery();
        if(debug) {
            Log.d(TAG, queries.toString());
        }

        return queries;
    }

    private void finalizeQueryPart(XPathQuery query, XPathPart part){
        String mainPart = part.getMainPart();
        if(mainPart != null){
            if(mainPart.startsWith("@")) {
                mainPart = mainPart.substring(1, mainPart.length());
                part.setMainPart(mainPart);
                part.setMainType(XPathPart.Type.Attribute);
            } else if(mainPart.endsWith("()")) {
                matchCommand(part, mainPart);
                if(mainPart.contains("text()")){
                    query.getContainer().setTextQuery(true);
                }

                part.setMainType(XPathPart.Type.Function);
            } else {
                part.setMainType(XPathPart.Type.Element);
            }
        }

        byte check = 0;

        if(!part.getSubPartKey().isEmpty()) {
            check++;
        }

        if(!part.getSubPartValue().isEmpty()) {
            check += 2;
        }

        switch(check){
            case 3:{ //Key and value
                String subPartKey = part.getSubPartKey();

                if(subPartKey.endsWith("()")){
                    matchCommand(part, subPartKey);

                    part.setSubType(XPathPart.Type.IndexFunction);
                } else {
                    part.setSubType(XPathPart.Type.Attribute);
                }

                break;
            } case 1:{ //Only function ()
                part.setSubType(XPathPart.Type.Function);
                break;
            } case 2:{ //Only Index
                part.setSubType(XPathPart.Type.Index);
                part.setOperator(XPathPart.Operator.Equals);
                part.getOperator().setEquals(true);
                break;
            }
        }
    }

    /**
     * Sets the element function to the Function whose token equals key; if no token matches,
     * nothing is set.
     */
    public void matchCommand(XPathPart part, String key){
        for (XPathPart.Function function : XPathPart.Function.values()) {
            if(function.token.equals(key)) {
                part.setElementFunction(function);
            }
        }
    }

    private static boolean isAlphaNumeric(char c) {
        return Character.isLetter(c) || Character.isDigit(c);
    }

    private static boolean isNumber(String input){
        for(char c : input.toCharArray()){
            if(!Character.isDigit(c)){
                return false;
            }
        }
        return true;
    }

    public void setDebug(boolean debug){
        // When on, parseXPathQuery logs the input string and the resulting container.
        this.debug = debug;
    }
}
