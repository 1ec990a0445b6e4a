/*
 * Supplies the expansion-file downloader service with its licensing public key, its salt bytes and
 * the broadcast receiver class it uses for alarms; each getter returns a fixed constant.
 */
package com.allatia;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GoogleDownloaderService extends DownloaderService {
    
    
    // the licensing public key
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
    
    @Override
    public byte[] getSALT() {
        return SALT;
    }
    
    @Override
    public String getAlarmReceiverClassName() {
        return GoogleBroadcastReceiver.class.getName();
    }
}
