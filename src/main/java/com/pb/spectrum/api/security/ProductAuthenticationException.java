/*
 * A checked exception built from a message only, with no wrapped cause.
 */
package com.pb.spectrum.api.security;

/**
 * A failed login.
 */
public class ProductAuthenticationException extends Exception {

    public ProductAuthenticationException(String message) {
        super(message);
    }
}
