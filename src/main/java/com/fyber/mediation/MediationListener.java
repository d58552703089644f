package com.fyber.mediation;

import com.fyber.mediation.request.MediationRequest;

/**
 * Represents the request progress states.
 *
 * @param <R> result model class for the request
 * @param <E> exception class for the request
 */
public interface MediationListener<R, E extends Exception> {
    
    /**
     * This will be called when the request starts
     */
    public void onStart(MediationRequest options);

    /**
     * This will be called when the request encounters an error
     */
    public void onError(E e, MediationRequest options);

    /**
     * This will be called when the request is completed
     */
    public void onSuccess(R model, MediationRequest options);
}
