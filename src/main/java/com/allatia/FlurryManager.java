/*
 * Forwards analytics events to Flurry and ends the Flurry session when the host stops.
 * CallExtension turns a comma-separated "LogEvent" parameter string into an event name plus a
 * key/value map, onStart runs a start task, and onStop ends the session and ignores any exception
 * it throws.
 */
package com.allatia;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager implements NexusExtension {
    
    boolean sessionStarted = false;
    
    public static void logDebug(String message) {
        if (JNexusInterface.debugMode) {
            System.out.println(message);
        }
    }
    
    @Override
    public String CallExtension(Object caller, String command, String parameters) {
        String ret = "0";
        
        try {
            if (command.compareTo("LogEvent") == 0) {
                String[] fields = parameters.split(",");
                // At least a name and one key/value pair are needed; with fewer fields the call
                // returns "0".
                if (fields.length < 3) {
                    return "0";
                }
                
                // event name first, then key/value pairs
                Map<String, String> evtparams = new HashMap<String, String>();
                int index = 1;
                // Pairs start at index 1, so "Level,score,10" gives event "Level" with the map
                // {score=10}.
                while (index < fields.length) {
                    evtparams.put(fields[index], fields[index + 1]);
                    index += 2;
                }
                
                FlurryAgent.logEvent(fields[0], evtparams);
                
                // The debug line shows only the first key/value pair, even when more were logged.
                logDebug("Flurry logging event: " + fields[0] + " where key='" + fields[1] + "' and value='" + fields[2] + "'");
            }
            // Any command that gets here without an exception, LogEvent or not, returns
            // "NOTPROCESSED"; an exception leaves "0".
            ret = "NOTPROCESSED";
        } catch (Exception ex) {}
        
        return ret;
    }
    
    @Override
    public final void onStart(final JNexusInterface nexus) {
        logDebug("FlurryManager.onStart");
        (new FlurryStartTask(this, nexus)).run();
    }
    
    @Override
    public final void onStop(JNexusInterface nexus) {
        try {
            FlurryAgent.onEndSession(nexus);
        } catch (Exception ex) {}
    }
}
