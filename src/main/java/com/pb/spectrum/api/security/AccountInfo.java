package com.pb.spectrum.api.security;

/**
 * A user account.
 */
public interface AccountInfo {
}
