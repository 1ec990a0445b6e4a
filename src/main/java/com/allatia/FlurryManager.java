package com.allatia;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager implements NexusExtension {
    
    boolean sessionStarted = false;
    
    public static void logDebug(String s) {
        if (JNexusInterface.debugMode) {
            System.out.println(s);
        }
    }
    
    @Override
    public String CallExtension(Object su, String s, String s1) {
        String ret = "0";
        
        try {
            if (s.compareTo("LogEvent") == 0) {
                // Expects "event,key,value[,key,value...]"; fewer than three fields returns "0"
                // without logging.
                String[] patameters = s1.split(",");
                if (patameters.length < 3) {
                    return "0";
                }
                
                // event name first, then key/value pairs
                Map<String, String> evtparams = new HashMap<String, String>();
                int index = 1;
                // With an even field count the last key has no value, and reading index + 1
                // throws, which the catch below swallows.
                while (index < patameters.length) {
                    evtparams.put(patameters[index], patameters[index + 1]);
                    index += 2;
                }
                
                FlurryAgent.logEvent(patameters[0], evtparams);
                
                logDebug("Flurry logging event: " + patameters[0] + " where key='" + patameters[1] + "' and value='" + patameters[2] + "'");
            }
            // Reached for any command, including a logged event, so callers see "NOTPROCESSED"
            // unless an exception leaves "0".
            ret = "NOTPROCESSED";
        } catch (Exception ex) {}
        
        return ret;
    }
    
    @Override
    public final void onStart(final JNexusInterface su) {
        logDebug("FlurryManager.onStart");
        (new FlurryStartTask(this, su)).run();
    }
    
    @Override
    public final void onStop(JNexusInterface su) {
        // Exceptions from ending the session are ignored so shutdown continues.
        try {
            FlurryAgent.onEndSession(su);
        } catch (Exception ex) {}
    }
}
