/*
 * Builds one log entry per container per element event while matching is being debugged, and a set
 * of Flags picks which details go in. A container is logged only if its query id's name was added
 * or logAllQueries is set. A logEvent call can pass its own flags; they replace the configured set
 * for that one entry, and the configured set is restored before the entry goes to the Android log.
 * Every entry is built in one reused StringBuilder.
 */
package com.cysanor.networkingframework.xpath;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XPath4SAXDebugger {
    private static final String TAG = "XPath4SAXDebugger";

    /**
     * Holds enum constant names, matched against container.getQueryId().name().
     */
    private ArrayList<String> queryIds;
    private boolean active;
    private boolean logAllQueries;

    private StringBuilder logBuffer = new StringBuilder();

    private EnumSet<Flags> flags;

    public XPath4SAXDebugger(){
        this(EnumSet.noneOf(Flags.class));
    }

    public XPath4SAXDebugger(EnumSet<Flags> logFlags){
        // Copied so that later changes to the caller's set do not change what is logged.
        flags = EnumSet.copyOf(logFlags);
        queryIds = new ArrayList<>();
        active = false;
        logAllQueries = false;
    }

    public void addLogFlag(Flags flag){
        flags.add(flag);
    }

    public void removeLogFlag(Flags flags){
        this.flags.remove(flags);
    }

    public void setLogFlags(EnumSet<Flags> flags){
        this.flags = EnumSet.copyOf(flags);
    }

    public void logEvent(XPathQueryContainer container, String elementName, Map<String, String> attributes){
        logEvent(container, elementName, attributes, EnumSet.noneOf(XPath4SAXDebugger.Flags.class));
    }

    public void logEvent(XPathQueryContainer container, String elementName, Map<String, String> attributes, EnumSet<Flags> overridingFlags){
        // Either test is enough to log: the id is listed, or logAllQueries is set.
        if(!queryIds.contains(container.getQueryId().name()) && !logAllQueries)
            return;

        EnumSet<Flags> temp = null;
        if(!overridingFlags.isEmpty()) { //If they used logEvent() with custom flags then use those instead.
            // The configured set waits in temp and is put back before the entry is written.
            temp = flags;
            flags = overridingFlags;
        }

        // Reuses the buffer; any text from the previous entry is dropped here.
        logBuffer.setLength(0);

        if(flags.contains(Flags.QueryId)) {
            logBuffer.append(".\nQueryId: ").append(container.getQueryId());
        }

        if(flags.contains(Flags.Status)) {
            logBuffer.append("\nStatus: ").append(container.getStatus());
        }

        if(flags.contains(Flags.Dependent)) {
            logBuffer.append("\nDependent: ").append(container.getDependent()!=null ? container.getDependent().getQueryId() : "N/A");
        }

        //We need to write out the queries now.
        if(flags.contains(Flags.Queries)) {
            logQueries(logBuffer, container);
        }

        if(flags.contains(Flags.LevelsFound)) {
            logLevelsFound(container.getLevels());
        }

        if(flags.contains(Flags.LevelsChecking)) {
            logLevelsChecking();
        }

        if(flags.contains(Flags.ElementName)) {
            logBuffer.append("\nElementName: ").append(elementName);
        }

        if(flags.contains(Flags.ElementAttributes)) {
            logAttributes(logBuffer, attributes);
        }

        if(temp != null) {
            flags = temp;
        }

        Log.d(TAG, logBuffer.toString());
    }

    /**
     * Numbers the queries from 1 and writes each part on its own line as mainPart|key=value.
     */
    private void logQueries(StringBuilder logBuffer, XPathQueryContainer container){
        logBuffer.append("\nQueries:");

        int count = 0;
        Iterator<XPathQuery> queryIterator = container.getQueryList().iterator();
        while(queryIterator.hasNext()){
            XPathQuery query = queryIterator.next();
            count++;
            logBuffer.append("\n- ").append("Query ").append(count).append(" -");

            Iterator<XPathPart> iterator = query.getQuery().iterator();
            while (iterator.hasNext()) {
                XPathPart next = iterator.next();
                logBuffer.append("\n")
                        .append(next.getMainPart())
                        .append("|")
                        .append(next.getSubPartKey())
                        .append("=")
                        .append(next.getSubPartValue());
            }
        }
    }

    /**
     * The heading is written only when at least one level was found.
     */
    private void logLevelsFound(Set<Integer> levels){
        if(levels.size()!= 0) {
            logBuffer.append("\nLevelsFound:");
        }

        Iterator<Integer> iterator = levels.iterator();
        while(iterator.hasNext()){
            Integer next = iterator.next();
            logBuffer.append(next);
        }
    }

    private void logLevelsChecking(){
        logBuffer.append("\nLevelsChecking: NOT SUPPORTED YET");
    }

    /**
     * Null attributes print N/A, while an empty map prints nothing at all.
     */
    private void logAttributes(StringBuilder logBuffer, Map<String, String> attributes){
        if(attributes!=null && attributes.size()!=0) {
            logBuffer.append("\nAttributes: ");
        }

        if(attributes!=null) {
            Iterator it = attributes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                logBuffer.append("\nKey: ").append(pair.getKey()).append(" | Value: ").append(pair.getValue());
            }
        } else {
            logBuffer.append("N/A");
        }
    }

    public void addQueryId(String queryId){
        queryIds.add(queryId);
    }

    public void removeQueryId(String queryId){
        queryIds.remove(queryId);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLogAllQueries() {
        return logAllQueries;
    }

    public void setLogAllQueries(boolean logAllQueries) {
        this.logAllQueries = logAllQueries;
    }

    public void clearQueryIds(){
        this.queryIds.clear();
    }

    /**
     * Each flag switches on one section of an entry. LevelsChecking only writes a placeholder
     * line.
     */
    public enum Flags {
        ElementName,
        ElementAttributes,
        QueryId,
        Status,
        Dependent,
        Queries,
        LevelsFound,
        LevelsChecking;

        /**
         * Every flag, for setLogFlags or logEvent when everything should be logged.
         */
        public static final EnumSet<Flags> AllOptions = EnumSet.allOf(Flags.class);
    }
}
