package com.pb.spectrum.api.cli;

import javax.ws.rs.core.Response;

/**
 * The server answered with a status other than success; keeps that status and the answer's body.
 */
public class CliRESTException extends CliException {

    private final Response.Status status;

    private final String responseBody;

    public CliRESTException(String message, Response.Status status) {
        this(message, status, null);
    }

    public CliRESTException(String message, Response.Status status, String responseBody) {
        super(message);
        this.status = status;
        this.responseBody = responseBody;
    }

    public Response.Status getStatus() {
        return status;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
