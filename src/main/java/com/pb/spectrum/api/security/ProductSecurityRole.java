package com.pb.spectrum.api.security;

/**
 * A security role.
 */
public interface ProductSecurityRole {
}
