package com.evsator.location;

/**
 * No location provider can be had for the criteria.
 */
public final class ProviderUnavailableException extends Exception {

    public ProviderUnavailableException(String message) {
        super(message);
    }
}
