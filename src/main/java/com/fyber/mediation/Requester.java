package com.fyber.mediation;

import android.content.Context;

import com.fyber.mediation.request.MediationRequest;

/**
 * Common requester interface for requests that have different return types.
 * @param <R> result model class for the request
 * @param <E> exception class for the request
 */
public interface Requester<R, E extends Exception> {
    
    /**
     * Starts the request
     * @param context the context of the request
     * @param options additional options for the request
     */
    void startRequest(Context context, MediationRequest options);

    /**
     * Sets the result callback
     */
    void setListener(MediationListener<R, E> listener);
}
