package com.pb.spectrum.api.remoting;

/**
 * The nodes that serve a remote manager.
 */
public enum NodeFilter {
    Runtime
}
