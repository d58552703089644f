package com.fyber.mediation;

/**
 * A network that has to be initialized.
 */
public interface Initializable {

    /**
     * Initializes the network.
     */
    abstract void initialize();

    /**
     * @return whether the network is initialized
     */
    abstract boolean isInitialized();
}
