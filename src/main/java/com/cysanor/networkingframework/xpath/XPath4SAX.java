/*
 * Walks attoparser markup events and matches them against parsed XPath queries, sending matches to
 * an XPath4SAXHandler. Open and standalone elements raise nestLevel and go to handleHtmlElement.
 * For each query, that method tests the step indexes queued for the current level in the query's
 * step counter. A match either queues the next step for the element's children through addNextStep
 * or, at the last step, reports a result. Close events undo the per-level state the closing
 * element created, and text events go to containers that are Found and take text. nestLevel and
 * currentStep are shared by all these methods, so one instance must receive one document's events
 * in order.
 */
package com.cysanor.networkingframework.xpath;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.attoparser.simple.AbstractSimpleMarkupHandler;

public class XPath4SAX extends AbstractSimpleMarkupHandler{
    public static final String TAG = "XPath4SAX";
    private int nestLevel; //The current level of the document we are at.

    private XPath4SAXDebugger debugger;

    /**
     * Reused for every text event and cleared each time rather than reallocated.
     */
    private StringBuilder textBuffer = new StringBuilder();

    private ArrayList<XPathQueryContainer> containers;

    private XPath4SAXHandler handler;

    /**
     * Index of the query part being tested. handleHtmlElement sets it before each test;
     * matchResult and addNextStep read it, and matchResult moves it briefly to look at the
     * following part.
     */
    private int currentStep;

    private HashMap<Enum, Map<String, String>> attributeStorage;

    public XPath4SAX(ArrayList<XPathQueryContainer> containers, XPath4SAXHandler handler) {
        super();

        // Both start at -1. The first open element raises nestLevel to 0, and currentStep only
        // means something once a step is being tested.
        nestLevel = -1;
        currentStep = -1;
        this.containers = containers;
        this.handler = handler;

        attributeStorage = new HashMap<>();

        debugger = new XPath4SAXDebugger();
        // The debugger would log every container because logAll is set, but it stays silent until
        // setDebug(true) activates it.
        debugger.setLogFlags(EnumSet.of(
                XPath4SAXDebugger.Flags.Status,
                XPath4SAXDebugger.Flags.QueryId,
                XPath4SAXDebugger.Flags.ElementName,
                XPath4SAXDebugger.Flags.LevelsFound,
                XPath4SAXDebugger.Flags.Queries));
        debugger.setActive(false);
        debugger.setLogAllQueries(true);
    }

    @Override
    public void handleDocumentStart(long startTimeNanos, int line, int col) {
        Log.d("XPathParser", "Start!");
    }

    @Override
    public void handleDocumentEnd(long endTimeNanos, long totalTimeNanos, int line, int col){
        // toSeconds truncates, so a parse taking 1.9 seconds logs 1.
        Log.d("XPathParser", "Took: " + TimeUnit.NANOSECONDS.toSeconds(totalTimeNanos) + " seconds.");
    }

    @Override
    public void handleStandaloneElement(final String elementName, Map<String, String> attributes, boolean minimized, int line, int col) {
        // A standalone element takes a level only while it is being matched. No close event
        // follows it, so it is closed again right here.
        nestLevel++;

        handleHtmlElement(elementName, attributes);

        handleCloseElement(elementName, line, col);
    }

    @Override
    public void handleOpenElement(final String elementName, final Map<String, String> attributes, int line, int col) {
        // Unlike a standalone element, this level stays raised until the matching close event
        // lowers it.
        nestLevel++;

        handleHtmlElement(elementName, attributes);
    }

    @Override
    public void handleCloseElement(final String elementName, int line, int col) {
        Iterator<XPathQueryContainer> containerIterator = containers.iterator();
        while(containerIterator.hasNext()){
            Iterator<XPathQuery> queryIterator = containerIterator.next().getQueryList().iterator();
            while(queryIterator.hasNext()) {
                XPathQuery query = queryIterator.next();

                // A query whose dependent is no longer Found is reset through clearAll and set
                // back to Waiting. handleLast then emits whatever putAttributes stored for it,
                // such as the attributes from a last() match. The level and step cleanup below is
                // skipped for it.
                if(query.getDependent()!=null && query.getDependent().getStatus() != XPathQuery.Status.Found){
                    //Dependent but current parent does not match the dependent.
                    query.clearAll();
                    query.setStatus(XPathQuery.Status.Waiting);
                    handler.handleLast(query.getQueryId());
                    continue;
                }

                // Drops the closing element's level from the found levels and zeroes the count at
                // its children's level, so positional predicates under the next element count from
                // zero again.
                query.removeLevel(nestLevel);
                query.setResultCount(nestLevel + 1, 0);

                // With no found level left open, the query is no longer inside a match and returns
                // to Searching.
                if (query.getLevels().size() == 0) {
                    query.setStatus(XPathQuery.Status.Searching);
                }

                //Cleans up any step counter steps that were added if they were on a level above(later on) this match.
                ArrayList<Integer> rootList = query.getStepCounter().get(nestLevel);
                ArrayList<Integer> steps = query.getStepCounter().get(nestLevel + 1);
                // Steps in the children's list that the closing level does not hold were queued by
                // matches on the closing element, so they are removed from every deeper level.
                // Example: closing at level 2, with level 2 holding [0] and level 3 holding [0,
                // 1], removes step 1 from level 3 and deeper and keeps step 0. The list is copied
                // because removeStepCounterStep may change it during the loop.
                if(rootList!=null && steps!=null){
                    for (Integer listItem : new ArrayList<>(steps)) {
                        if (!rootList.contains(listItem)) {
                            for (Integer level : query.getStepCounter().keySet()) {
                                if (level > nestLevel) {
                                    query.removeStepCounterStep(level, listItem);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Lowered only after the cleanup, which needed the closing element's own level.
        nestLevel--;
    }

    @Override
    public void handleText(char[] buffer, int offset, int len, int line, int col)  {
        // Holds only this event's characters, from offset for len chars; text from earlier events
        // is discarded.
        textBuffer.setLength(0);
        for(int i = 0; i < len; i++){
            textBuffer.append(buffer[offset+i]);
        }

        for(XPathQueryContainer container : containers){
            // Checks the container's status, not each query's. Every text event inside a Found
            // text container is reported in its own call.
            if(container.getStatus() == XPathQuery.Status.Found && container.isTextQuery()) {
                handler.handle(container.getQueryId(), textBuffer.toString());
            }
        }
    }

    /**
     * Runs the step tests for one element at nestLevel. For each container the dependent is
     * checked first: if it is not Found, the container is cleared and skipped; if it is Found, a
     * Waiting container is woken. Then each query tests every step index queued for this level.
     */
    public void handleHtmlElement(final String elementName, final Map<String, String> attributes){
        Iterator<XPathQueryContainer> containerIterator = containers.iterator();
        while(containerIterator.hasNext()){ //Cycles through each container
            XPathQueryContainer container = containerIterator.next();

            if(debugger.isActive()) {
                debugger.logEvent(container, elementName, attributes);
            }

            if(container.getDependent()!=null && container.getDependent().getStatus() != XPathQuery.Status.Found){
                //Dependent but current parent does not match the dependent.
                container.clearAll();
                continue;
            } else if(container.getDependent()!=null && container.getDependent().getStatus() == XPathQuery.Status.Found){
                if(container.getStatus() == XPathQuery.Status.Waiting){
                    container.enableSearch();
                }
            }

            Iterator<XPathQuery> queryIterator = container.getQueryList().iterator();
            while(queryIterator.hasNext()){ //Cycles through each query in the container
                XPathQuery query = queryIterator.next();

                HashMap<Integer, ArrayList<Integer>> stepCounter = query.getStepCounter();

                //Gets the correct list of steps that are supposed to be checked at this level.
                ArrayList<Integer> steps = stepCounter.get(nestLevel);
                if(steps == null){
                    steps = new ArrayList<>();
                }
                // Stored back even when new, so handleCloseElement finds a list for this level
                // when it compares it with the children's list.
                stepCounter.put(nestLevel, steps);

                // size() is read again on each pass. Matches here add to the next level's list,
                // not to this one.
                for(int i = 0; i < steps.size(); i++){ //Cycles through each needed step to check.
                    currentStep = steps.get(i);

                    XPathPart part = query.getQuery().get(currentStep);

                    handleMainType(query, part, elementName, attributes);

                    // An Indirect (//) step may match at any depth, so it is also carried to the
                    // children's level, with at most one copy.
                    if(part.getSelectorType() == XPathPart.SelectorType.Indirect) {
                        if (!query.containsStepCounterStep(nestLevel + 1, currentStep)) {
                            query.addStepCounterStep(nestLevel + 1, currentStep);
                        }
                    }
                }
            }
        }
    }

    /**
     * An element part must have a name equal to the main part before its predicate is tested. An
     * attribute part reports as soon as the element carries that attribute. A text() part marks
     * the query Found at this level without any callback, leaving the text output to handleText.
     */
    public void handleMainType(XPathQuery query, XPathPart part, final String elementName, final Map<String, String> attributes){
        switch(part.getMainType()){
            case Element:{
                if (elementName.equals(part.getMainPart())) {
                    handleSubType(query, part, elementName, attributes);
                }
                break;
            }
            case Attribute:{
                if(attributes!=null && attributes.containsKey(part.getMainPart())) {
                    foundAttributeResult(nestLevel, query, part, elementName, attributes);
                }
                break;
            }
            case Function:{
                if(part.getElementFunction() == XPathPart.Function.Text){
                    query.setStatus(XPathQuery.Status.Found);
                    query.addLevel(nestLevel);
                    query.inementResultCount(nestLevel);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tests the predicate of a part whose element name already matched. Unknown means there is no
     * predicate, so the name match alone is enough.
     */
    public void handleSubType(XPathQuery query, XPathPart part, final String elementName, final Map<String, String> attributes){
        switch (part.getSubType()){
            case Attribute:{
                //We have to ensure that the map contains the key & that the value matches.
                if(attributes != null && attributes.containsKey(part.getSubPartKey()) && attributes.get(part.getSubPartKey()).equals(part.getSubPartValue())) {
                    matchResult(nestLevel, query, elementName, attributes);
                }
                break;
            }
            case Function:{
                // Every element matching last() stores its attributes, each overwriting the one
                // before. handleLast later emits the most recent one, and the match also carries
                // on as usual.
                if(part.getIndexFunction().name().equals("Last")){
                    handler.putAttributes(query.getQueryId(), attributes);
                    matchResult(nestLevel, query, elementName, attributes);
                }
                break;
            }
            case Unknown:{
                matchResult(nestLevel, query, elementName, attributes);
                break;
            }
            case Index:
            case IndexFunction:{
                // The part's operator compares the count of results already found at this level
                // with the predicate's number, count first. For [3], Equals compares the level's
                // count with 3.
                int index = part.getNumResults();
                if(part.getOperator().matchResult(query.getNumResults().get(nestLevel).get(), index)){
                    //We need to match our current parent Level to this completed sub level.
                    //A: 2     A/B: 1      B: 1
                    // We need to match 1 to 2.
                    matchResult(nestLevel, query, elementName, attributes);
                }
                break;
            }
            default:
                break;
        }
    }

    public void matchResult(int activeLevel, XPathQuery query, final String elementName, final Map<String, String> attributes){
        if(currentStep == query.getQueryLength()-1){
            currentStep++;
            XPathPart part = query.getQuery().get(currentStep);
            if(part.getMainType() == XPathPart.Type.Attribute || part.getMainType() == XPathPart.Type.Function){
                handleMainType(query, part, elementName, attributes);
                currentStep--;
            } else {
                currentStep--;
                addNextStep(query);
            }
        } else if(currentStep == query.getQueryLength()) {
            foundResult(activeLevel, query, elementName, attributes);
        } else {
            addNextStep(query);
        }
    }

    /**
     * Queues currentStep + 1 at nestLevel + 1, so only this element's descendants test the next
     * step.
     */
    public void addNextStep(XPathQuery query){
        HashMap<Integer, ArrayList<Integer>> stepCounter = query.getStepCounter();
        ArrayList<Integer> steps = stepCounter.get(nestLevel + 1);
        if(steps == null){
            steps = new ArrayList<>();
        }
        // Queued for the children, keeping only one copy per level.
        if (!steps.contains(currentStep + 1)) {
            steps.add(currentStep + 1);
        }
        stepCounter.put(nestLevel + 1, steps);
    }

    /**
     * Marks the match at activeLevel and counts it there for later positional predicates, then
     * passes the element's name and attributes to the handler.
     */
    public void foundResult(int activeLevel, XPathQuery query, final String elementName, final Map<String, String> attributes){
        query.setStatus(XPathQuery.Status.Found);
        query.addLevel(activeLevel);
        query.inementResultCount(activeLevel);
        handler.handle(query.getQueryId(), elementName, attributes);
    }

    /**
     * Does the same bookkeeping as foundResult but reports the attribute's name and value.
     * handleMainType has already checked that the map holds that key.
     */
    public void foundAttributeResult(int activeLevel, XPathQuery query, XPathPart part, final String elementName, final Map<String, String> attributes){
        query.setStatus(XPathQuery.Status.Found);
        query.addLevel(activeLevel);
        query.inementResultCount(activeLevel);
        handler.handle(query.getQueryId(), elementName, part.getMainPart(), attributes.get(part.getMainPart()));
    }

    /*
        DEBUGGER
     */
    public void addDebugQueryId(String queryId){
        // The debugger compares this string with the container id's name(), so it must be an enum
        // constant name.
        debugger.addQueryId(queryId);
    }

    public void removeDebugQueryId(String queryId){
        debugger.removeQueryId(queryId);
    }

    public void clearDebugQueryIds(){
        debugger.clearQueryIds();
    }

    public void setLogFlags(EnumSet<XPath4SAXDebugger.Flags> flags){
        debugger.setLogFlags(flags);
    }

    public void setDebugModeLogAll(boolean logAll){
        debugger.setLogAllQueries(logAll);
    }

    public void setDebug(boolean debug){
        // Turns the per-element logging in handleHtmlElement on or off.
        debugger.setActive(debug);
    }
}
