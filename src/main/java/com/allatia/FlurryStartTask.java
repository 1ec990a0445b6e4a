/*
 * Starts the analytics session with the activity's "flurry.apikey" config value and only then sets
 * the manager's sessionStarted flag, so the flag is true only once the start call has returned.
 */
package com.allatia;

import com.flurry.android.FlurryAgent;

final class FlurryStartTask implements Runnable
{
    final FlurryManager manager;
    final JNexusInterface nexus;

    FlurryStartTask(FlurryManager manager, JNexusInterface nexus)
    {
        this.manager = manager;
        this.nexus = nexus;
    }

    public final void run()
    {
        // The analytics key comes from the manifest config.
        FlurryAgent.onStartSession(nexus, nexus.getConfig("flurry.apikey"));
        manager.sessionStarted = true;
    }
}
