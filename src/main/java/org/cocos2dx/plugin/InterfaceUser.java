package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Contract for login plugins, implemented by UserFacebook and UserGooglePlay. login and
 * configDeveloperInfo take a Hashtable, which rejects null keys and values, so callers must leave
 * absent entries out rather than map them to null.
 */
public interface InterfaceUser {

    /**
     * Compile-time constant, copied into the classes that read it, so changing it means
     * recompiling them.
     */
    public static final int PluginType = 5;

    /**
     * Description   Logout user.
     */
    public void logout();
    
    /**
     * Description	Get users profile.
     */
    public void getProfile();
    
    /**
     * Description   Set the information of developer.
     * @params       pDeveloperInfo   Config information of User SDK
     * @note         Must invoked on initializing.
     */
    public void configDeveloperInfo(Hashtable<String, String> devInfo);

    /**
     * Description      Login.
     * @params          pParams   Necessary parameter for login
     */
    public void login(Hashtable<String, String> pParams);

    /**
     * Description      Set debug mode for adjust runtime log.
     * @params          debug   Debug mode, true for open, false for close.
     */
    public void setDebugMode(boolean debug);
    
    /**
     * Description   Get platform SDK version.
     * @return       Version string.
     */
    public String getSDKVersion();
    
    /**
     * Description   Get current plugin version.
     * @return       Version string.
     */
    public String getPluginVersion();
    
    /**
     * Description      get the user's login status
     * @return          Return true if user is login, otherwise false.
     */
    public boolean isLogined();

    /**
     * Description      get the user's session info
     * @return          Return the user's session info.
     */
    public String getSessionID();
}
