/*
 * Exposes Helpshift customer support through the plugin interface by passing each call, with its
 * arguments unchanged, to the shared HelpshiftWrapper. The constructor fetches that wrapper, gives
 * it the context and passes this object with setSupportRef. Every later call depends on that
 * setup, including login and logout, FAQ screens, conversations, dynamic forms and notification
 * counts.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SupportHelpshift implements InterfaceSupport{
    protected static final String TAG = "SupportHelpshift";
    private HelpshiftWrapper helpshiftWrapper = null;

    public SupportHelpshift(Context context) {
        helpshiftWrapper = HelpshiftWrapper.getSharedWrapper();
        helpshiftWrapper.setPluginContext(context);
        helpshiftWrapper.setSupportRef(this);
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        helpshiftWrapper.configDeveloperInfo(cpInfo);
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        helpshiftWrapper.setDebugMode(isDebugMode);
    }

    @Override
    public String getSDKVersion() {
        return helpshiftWrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return helpshiftWrapper.getPluginVersion();
    }

    /**
     * The untyped HashMap goes to the wrapper as is; no keys are checked or copied here.
     */
    @Override
    public void login(HashMap userInfo)  {
        helpshiftWrapper.login(userInfo);
    }

    @Override
    public void logout(HashMap extrasMap) {
        helpshiftWrapper.logout(extrasMap);
    }

    @Override
    public void leaveBreadCrumb(String breadCrumb) {
        helpshiftWrapper.leaveBreadCrumb(breadCrumb);
    }

    @Override
    public void showFAQs(HashMap extrasMap) {
        helpshiftWrapper.showFAQs(extrasMap);
    }

    @Override
    public void showFAQSection(String sectionPublishId, HashMap extrasMap) {
        helpshiftWrapper.showFAQSection(sectionPublishId, extrasMap);
    }

    @Override
    public void showSingleFAQ(String qPublishedId, HashMap extrasMap) {
        helpshiftWrapper.showSingleFAQ(qPublishedId, extrasMap);
    }

    @Override
    public void showConversation(HashMap userInfo) {
        helpshiftWrapper.showConversation(userInfo);
    }
    @Override
    public void showDynamicForm(String formName, List customFields, HashMap userInfo) {
        helpshiftWrapper.showDynamicForm(formName, customFields, userInfo);
    }

    /**
     * Returns the wrapper's count at once, with no remote query; getNotificationCountFromRemote
     * below returns void, so it gives its caller no count.
     */
    @Override
    public int getNotificationCount() {
        return helpshiftWrapper.getNotificationCount();
    }
    @Override
    public void getNotificationCountFromRemote() { helpshiftWrapper.getNotificationCountFromRemote();    }
}
