/*
 * A session-based REST client: log in once, send requests by paths relative to the login URL, then
 * log out. Requests come in several forms: strings with explicit media types, JSON objects, raw
 * streams, and file upload and download.
 */
package com.pb.spectrum.api.cli;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

/**
 * A connection to the platform's server over REST: login opens a session, and every request is
 * made relative to the URL given at login.
 */
public interface RESTConnection {

    void login(URL url, String username, String password, boolean useSSL,
               Properties properties) throws CliException;

    String get(String relativeURL, MediaType responseType) throws CliException;

    /**
     * Returns the raw body, and the caller must close the stream.
     */
    InputStream get(String relativeURL) throws CliException;

    String post(String relativeURL, String content,
                MediaType requestType, MediaType responseType) throws CliException;

    String post(String relativeURL, JSONObject jsonObject,
                MediaType responseType) throws CliException;

    String put(String relativeURL, String content,
               MediaType requestType, MediaType responseType) throws CliException;

    String put(String relativeURL, JSONObject jsonObject) throws CliException;

    String delete(String relativeURL) throws CliException;

    String upload(String relativeURL, File file) throws CliException;

    String download(String relativeURL, File toFile) throws CliException;

    /**
     * The tests also call this after a failed login or when no login happened.
     */
    void logout();

    URL getUrl();

    boolean isLoggedIn();

    String getUsername();
}
