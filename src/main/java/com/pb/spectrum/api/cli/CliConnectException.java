package com.pb.spectrum.api.cli;

import java.net.ConnectException;

/**
 * The server could not be reached.
 */
public class CliConnectException extends CliException {

    public CliConnectException(ConnectException cause) {
        super(cause);
    }
}
