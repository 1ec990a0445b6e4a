package com.allatia;

/**
 * A plug-in that JNexusInterface creates by name. It is asked about every command the engine
 * sends, and told when the activity starts and stops.
 */
public interface ExtensionHandler {
    /**
     * Asked before the built-in commands, so an extension can answer first.
     */
    String CallExtension(Object caller, String command, String parameters);

    void onStart(JNexusInterface nexus);

    void onStop(JNexusInterface nexus);
}
