package com.pb.spectrum.api.security;

/**
 * A security user.
 */
public interface ProductSecurityUser {
}
