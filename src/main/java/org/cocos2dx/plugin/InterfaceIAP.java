package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * In-app purchase plugin interface.
 */
public interface InterfaceIAP {
    /**
     * Type id for in-app purchase plugins.
     */
    public static final int PluginType = 3;

    public void getProducts(Hashtable<String, String> productInfo);
}
