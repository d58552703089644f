package org.cocos2dx.plugin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Support plugin interface, includes FAQs, conversations and notification counts
 */
public interface InterfaceSupport {
    /**
     * Type id for support plugins, distinct from rating (7) and crash reporting (8).
     */
    public static final int PluginType = 9;

    /**
     * Log-in user to Helpshift
     * @param userConfigs user settings such as userId, name and email
     */
    public void login(HashMap userConfigs);
    /**
     * Log-out user from Helpshift
     * @param userConfigs user settings
     */
    public void logout(HashMap userConfigs);
    /**
     * Leave a "breadcrumb"
     * @param crumb string
     */
    public void leaveBreadCrumb(String crumb);

    /**
     * Displays the FAQs screen.
     */
    public void showFAQs(HashMap userConfigs);

    /**
     * Displays an FAQ section
     * @param faqSectionId
     */
    public void showFAQSection(String faqSectionId, HashMap userConfigs);

    /**
     * Displays an FAQ
     * @param faqId
     */
    public void showSingleFAQ(String faqId, HashMap userConfigs);

    /**
     * Displays the Support Screen
     */
    public void showConversation(HashMap userConfigs);

    /**
     * Displays the Dynamic Form
     */
    public void showDynamicForm(String formName, final List customFields, HashMap userConfigs);

    /**
     * Gets the local notification count
     */
    public int getNotificationCount();

    /**
     * Gets the fresh notification count from the server
     */
    public void getNotificationCountFromRemote();

    /**
     * @param debug Open the debug log for plugin.
     */
    public void setDebugMode(boolean debug);

    /**
     *
     * @return the version of plugin
     */
    public String getPluginVersion();

    /**
     *
     * @return the version of SDK
     */
    public String getSDKVersion();

    /**
     * Use this method to configure your play, extremely important for purchase, user auth, etc.
     *
     * @param cpInfo Developer info for current plugin.
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
}
