package com.pb.spectrum.api.security;

/**
 * A permission that the user does not have.
 */
public class ProductSecurityAccessDeniedException extends Exception {

    public ProductSecurityAccessDeniedException(String message) {
        super(message);
    }
}
