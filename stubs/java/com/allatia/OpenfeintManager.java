/*
 * Stand-in for the OpenFeint social service, a sign-in service that is not rebuilt here: it
 * reports itself available.
 */
package com.allatia;

public class OpenfeintManager implements SocialManager {
    public String getStatus() {
        return "1";
    }
}
