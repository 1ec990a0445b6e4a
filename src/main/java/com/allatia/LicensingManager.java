package com.allatia;

/**
 * A licence check plug-in that JNexusInterface creates by name and runs in onCreate.
 */
public interface LicensingManager {
    void setActivity(JNexusInterface activity);

    /**
     * In the tests this shows a failure dialog that ends the process.
     */
    void check();
}
