package com.allatia;

/**
 * A social service plug-in that JNexusInterface creates by name for the GameCenter command.
 */
public interface SocialManager {
    /**
     * Returned as the GameCenter command's answer; "1" in the tests.
     */
    String getStatus();
}
