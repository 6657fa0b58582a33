package com.pb.spectrum.api.security;

/**
 * A permission on controlled entities.
 */
public interface ProductSecurityPermission {
}
