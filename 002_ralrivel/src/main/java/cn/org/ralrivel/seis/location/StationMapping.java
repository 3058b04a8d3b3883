/*
 * Builds, per event, a table from net/sta keys to codes of at most maxLen characters that are
 * unique within the event; getStation reads it back. buildStationMap must run before lookups, and
 * it clears the previous event's codes.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.evtformat.EvtData;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Gives every net/sta of an event a unique code of at most maxLen characters, for the fixed-width
 * formats of the outside locators. A station code that fits and is not taken is kept as it is.
 */
public class StationMapping {
    private final int maxLen;
    private final Hashtable<String, String> map = new Hashtable<String, String>();

    public StationMapping(int maxLen) {
        this.maxLen = maxLen;
    }

    public void buildStationMap(EvtData evtData) {
        map.clear();
        Set<String> used = new HashSet<String>();
        // The part after the first slash is the station code; a key without a slash is used whole.
        for (String ns : evtData.getAllNetStation()) {
            int idx = ns.indexOf('/');
            String sta = ns.substring(idx + 1);
            String code = sta.length() > maxLen ? sta.substring(0, maxLen) : sta;
            // a taken code gets a numbered tail in place of its last characters
            for (int n = 1; used.contains(code); n++) {
                String tail = Integer.toString(n);
                String head = sta.length() > maxLen - tail.length() ? sta.substring(0, maxLen - tail.length()) : sta;
                code = head + tail;
            }
            used.add(code);
            map.put(ns, code);
        }
    }

    /** The code of net/sta, or null when it was not mapped. */
    public String getStation(String net, String sta) {
        // Looks up the same net/sta key form that buildStationMap stores.
        return map.get(net + "/" + sta);
    }
}
