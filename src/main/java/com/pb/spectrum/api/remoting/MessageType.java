package com.pb.spectrum.api.remoting;

/**
 * How messages reach a remote manager.
 */
public enum MessageType {
    PointToPoint
}
