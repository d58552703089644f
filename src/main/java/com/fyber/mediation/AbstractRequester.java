package com.fyber.mediation;

import com.fyber.mediation.request.MediationRequest;

import java.util.Collections;
import java.util.Map;

/**
 * @param <R> result model class for the request
 * @param <E> exception class for the request
 */
public abstract class AbstractRequester<R, E extends Exception> implements Requester<R, E> {

    protected MediationListener<R, E> listener;
    protected MediationRequest options;

    /**
     * Never returns null. Without request options this yields an empty map, so callers can read
     * parameters before options are set.
     */
    protected Map<String, String> getParameters() {
        return options != null ? options.getParameters() : Collections.<String, String>emptyMap();
    }

    /**
     * Sets the TPN result callback
     */
    @Override
    public void setListener(MediationListener<R, E> listener) {
        this.listener = listener;
    }
}
