/*
 * Runnable that holds a message and, when run, shows it in a popup titled "Nexus warning" through
 * the Nexus interface.
 */
package com.allatia;

final class NexusWarningRunnable implements Runnable
{
    final JNexusInterface nexus;
    final String message;

    NexusWarningRunnable(JNexusInterface nexus, String message)
    {
        this.nexus = nexus;
        this.message = message;
    }

    public final void run()
    {
        nexus.showPopup("Nexus warning", message);
    }
}
