package com.pb.spectrum.api.security;

/**
 * A failure of a product security operation.
 */
public class ProductSecurityException extends Exception {

    public ProductSecurityException(String message) {
        super(message);
    }
}
