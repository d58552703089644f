/*
 * String constants naming the registration-complete and token-sent states.
 */
package org.cocos2dx.lua;

public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
