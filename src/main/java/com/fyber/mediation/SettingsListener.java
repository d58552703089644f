package com.fyber.mediation;

import java.util.Map;
import java.util.Set;

/**
 * Listener for loaded mediation settings.
 */
public interface SettingsListener {

    /**
     * Called with the loaded settings.
     * @param networks the registered networks
     * @param settings the settings, keyed by name
     */
    public void onSettingsLoaded(Set<String> networks, Map<String, Map<String, Object>> settings);
}
