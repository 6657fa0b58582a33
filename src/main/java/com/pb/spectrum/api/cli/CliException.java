package com.pb.spectrum.api.cli;

/**
 * A failure of a command-line client's request to the server.
 */
public class CliException extends Exception {

    public CliException(String message) {
        super(message);
    }

    public CliException(Throwable cause) {
        super(cause);
    }
}
