/*
 * Wraps a command-line client's session with a remote server's REST API, authenticating once and
 * then sending GET, POST, PUT, DELETE, upload and download requests as that session. login must
 * succeed before any public request method, since each checks loggedIn and throws otherwise. login
 * exchanges Basic credentials for a bearer token and session id, then rejects the server if its
 * version string differs from the client's. The url, authString, session, useSSL and
 * sslContextFactory fields set by login are read by every later request, and logout clears them.
 * Most calls build a fresh JAX-RS client through getRequestBuilder, while the stream-returning get
 * uses a plain HttpURLConnection with the same headers.
 */
package com.pb.spectrum.cli.resteasy;

import com.pb.spectrum.api.cli.CliConnectException;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.cli.VersionProvider;
import com.pb.spectrum.common.spring.web.SSLContextFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RESTEasyRESTConnection implements RESTConnection {
    private static final Logger logger = LoggerFactory
            .getLogger(RESTEasyRESTConnection.class);

    /**
     * The only status treated as success by every status check in this class, so a 201 or 204
     * reply is reported as a failed request.
     */
    private static final int OK = 200;
    private static final String LOGIN_URL = "/security/rest/token/access/session/0";
    private static final String LOGOUT_URL = "/security/rest/token/logout";
    private static final String VERSION_URL = "/managers/PlatformConfiguration/system/version";
    /**
     * Name of the cookie that carries the session id returned by the login call.
     */
    private static final String SESSION_COOKIE = "SESSION";
    private static final String KEYSTORE_TYPE = "spectrum.encryption.keystoreType";
    private static final String KEYSTORE = "spectrum.encryption.keystore";
    private static final String KEYSTORE_PASSWORD = "spectrum.encryption.keystorePassword";
    private static final String TRUSTSTORE_TYPE = "spectrum.encryption.truststoreType";
    private static final String TRUSTSTORE = "spectrum.encryption.truststore";
    private static final String TRUSTSTORE_PASSWORD = "spectrum.encryption.truststorePassword";
    private static final String TRUST_ALL_HOSTS = "spectrum.encryption.trustAllHosts";
    private static final String TRUST_SELF_SIGNED = "spectrum.encryption.trustSelfSigned";
    /**
     * Keystore and truststore type used when the matching property is absent.
     */
    private static final String DEFAULT_TYPE = "pkcs12";
    private static final String FALSE = "false";

    /**
     * Server base URL; each relative path is appended to its string form as is, so the path must
     * supply its own leading slash.
     */
    private URL url;
    /**
     * Authorization header value, holding Basic credentials only during the token request and a
     * Bearer token after it.
     */
    private String authString;
    private boolean loggedIn = false;
    private String username;
    /**
     * Session id from the login reply, sent as the SESSION cookie when not null.
     */
    private String session;
    private boolean useSSL;
    private SSLContextFactory sslContextFactory;
    /**
     * Shared by every client built in getRequestBuilder; a cached pool creates threads on demand
     * and reuses idle ones.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public void login(URL url, String username, String password, boolean useSSL,
                      Properties properties) throws CliException {

        // Ends any earlier session before the fields are overwritten with the new server's
        // settings.
        if (loggedIn) {
            logout();
        }

        try {
            this.url = url;
            this.useSSL = useSSL;
            // Built before the first request, because getRequestBuilder reads the factory on every
            // call.
            sslContextFactory = createSSLContextFactory(properties);
            final String token = username + ":" + password;
            // Example: user "admin" with password "x" gives the header "Basic " followed by the
            // Base64 of "admin:x".
            authString = "Basic " + Base64.encodeBase64String(token.getBytes(StandardCharsets.UTF_8));

            // Get the token
            Response response = performGetResponse(LOGIN_URL,
                    MediaType.APPLICATION_JSON_TYPE);

            // Any status other than 200 from the token endpoint aborts the login.
            if (response.getStatus() != OK) {
                throw new CliRESTException("Login Failed",
                        Response.Status.fromStatusCode(response.getStatus()));
            }

            String tokenResponseStr = response.readEntity(String.class);
            JSONObject tokenJSON = new JSONObject(tokenResponseStr);
            // From here on, every request authenticates with the access token rather than the
            // password.
            authString = "Bearer " + tokenJSON.getString("access_token");
            this.username = tokenJSON.getString("username");
            this.session = tokenJSON.getString("session");

            // Get the version
            String responseStr = performGet(VERSION_URL,
                    MediaType.APPLICATION_JSON_TYPE);
            JSONObject versionJSON = new JSONObject(responseStr);
            String serverVersion = (String) versionJSON.get("version");
            String clientVersion =  VersionProvider.getVersion();

            // Versions must match exactly as strings; any difference rejects the server.
            if (!clientVersion.equals(serverVersion)) {
                logout();

                throw new CliException("Unable to log into server version "
                        + serverVersion + " using a " +
                        clientVersion + " client");
            }

            // Set only after both the token and version steps pass, so isLoggedIn stays false
            // after any failure.
            loggedIn = true;
            logger.debug("Logged into server: " + url);
        } catch (CliException e) {
            logout();

            throw e;
        } catch (Exception e) {
            logout();

            throw new CliException(e);
        }
    }

    @Override
    public String get(String relativeURL, MediaType responseType)
            throws CliException {
        if (!loggedIn) {
            throw new CliException("Not logged to server");
        }

        return performGet(relativeURL, responseType);
    }

    @Override
    public InputStream get(String relativeURL)
            throws CliException {
        if (!loggedIn) {
            throw new CliException("Not logged to server");
        }

        return performGet(relativeURL);
    }

    /**
     * Returns the raw response body as a stream from an HttpURLConnection; the caller must read
     * and close it.
     */
    private InputStream performGet(String relativeURL)
            throws CliException {

        try {
            String urlStr = this.url.toString() + relativeURL;
            URL url = new URL(urlStr);
            // When useSSL is true the connection is cast to HttpsURLConnection, so an http base
            // URL then fails with a ClassCastException, which is wrapped below.
            HttpURLConnection connection = useSSL ? (HttpsURLConnection) url.openConnection()
                    : (HttpURLConnection) url.openConnection();

            // Applies the same hostname and SSL settings as the JAX-RS path in getRequestBuilder.
            if (connection instanceof HttpsURLConnection) {
                if (sslContextFactory.isTrustAllHosts()) {
                    ((HttpsURLConnection)connection).setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
                }
                ((HttpsURLConnection)connection).setSSLSocketFactory(sslContextFactory.create().getSocketFactory());
            }

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", authString);

            if (session != null) {
                connection.setRequestProperty("Cookie", SESSION_COOKIE + "=" + session);
            }

            // No explicit status check: HttpURLConnection throws an IOException here for error
            // statuses, which surfaces as a CliException.
            return connection.getInputStream();
        } catch (ConnectException e) {
            throw new CliConnectException(e);
        } catch (Exception e) {
            throw new CliException(e);
        }
    }

    /**
     * Returns the response without checking its status, leaving the check to login and logout.
     */
    private Response performGetResponse(String relativeURL,
                                        MediaType responseType) throws CliException {
        try {
            Invocation.Builder builder = getRequestBuilder(relativeURL);

            return builder.accept(responseType).get();

        } catch (Exception e) {
            throw new CliException(e);
        }
    }

    private String performGet(String relativeURL,
                              MediaType responseType) throws CliException {
        try {
            Invocation.Builder builder = getRequestBuilder(relativeURL);

            Response response = builder.accept(responseType).get();

            // The error body is read and passed into the exception so the server's message reaches
            // the caller.
            if (response.getStatus() != OK) {
                throw new CliRESTException("Unable to perform GET request: " +
                        response.getStatusInfo().getReasonPhrase(),
                        Response.Status.fromStatusCode(response.getStatus()),
                        response.readEntity(String.class));
            }

            return response.readEntity(String.class);
        } catch (CliException e) {
            throw e;
        } catch (Exception e) {
            throw new CliException(e);
        }
    }

    @Override
    public String post(String relativeURL, String content,
                       MediaType requestType, MediaType responseType)
            throws CliException {
        if (!loggedIn) {
            throw new CliException("Not logged to server");
        }

        try {
            Invocation.Builder builder = getRequestBuilder(relativeURL);

            // The content is sent with the given request media type and the reply is accepted as
            // the response type.
            Response response = builder.accept(responseType).post(Entity
                    .entity(content, requestType));

            if (response.getStatus() != OK) {
                throw new CliRESTException("Unable to perform POST request: " +
                        response.getStatusInfo().getReasonPhrase(),
                        Response.Status.fromStatusCode(response.getStatus()),
                        response.readEntity(String.class));
            }
            return response.readEntity(String.class);
        } catch (CliException e) {
            throw e;
        } catch (Exception e) {
            throw new CliException(e);
        }
    }

    @Override
    public String post(String relativeURL, JSONObject jsonObject,
                       MediaType responseType) throws CliException {
        // Serializes the JSON object to text and sends it as application/json.
        return post(relativeURL, jsonObject.toString(),
                MediaType.APPLICATION_JSON_TYPE, responseType);
    }

    @Override
    public String put(String relativeURL, String content,
                      MediaType requestType, MediaType responseType)
            throws CliException {
        if (!loggedIn) {
            throw new CliException("Not logged to server");
        }

        try {
            Invocation.Builder builder = getRequestBuilder(relativeURL);

            Response response = builder.accept(responseType).put(Entity
                    .entity(content, requestType));

            if (response.getStatus() != OK) {
                throw new CliRESTException("Unable to perform PUT request: " +
                        response.getStatusInfo().getReasonPhrase(),
                        Response.Status.fromStatusCode(response.getStatus()),
                        response.readEntity(String.class));
            }

            return response.readEntity(String.class);
        } catch (CliException e) {
            throw e;
        } catch (Exception e) {
            throw new CliException(e);
        }
    }

    @Override
    public String put(String relativeURL, JSONObject jsonObject) throws CliException {
        // Unlike the JSON post, expects a plain-text reply.
        return put(relativeURL, jsonObject.toString(), MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
    }

    @Override
    public String delete(String relativeURL) throws CliException {
        if (!loggedIn) {
            throw new CliException("Not logged to server");
        }

        try {
            Invocation.Builder builder = getRequestBuilder(relativeURL);

            // Sends no Accept header, unlike the get, post and put methods.
            Response response = builder.delete();

            if (response.getStatus() != OK) {
                throw new CliRESTException("Unable to perform DELETE request: " +
                        response.getStatusInfo().getReasonPhrase(),
                        Response.Status.fromStatusCode(response.getStatus()),
                        response.readEntity(String.class));
            }

            return response.readEntity(String.class);
        } catch (CliException e) {
            throw e;
        } catch (Exception e) {
            throw new CliException(e);
        }
    }

    @Override
    public String upload(String relativeURL, File file) throws CliException {
        if (!loggedIn) {
            throw new CliException("Not logged to server");
        }

        try {
            Invocation.Builder builder = getRequestBuilder(relativeURL);

            // Streams the file as application/octet-stream; the reply body is ignored on success.
            Response response = builder.post(Entity.entity(file,
                    "application/octet-stream"));

            if (response.getStatus() != OK) {
                throw new CliRESTException("Unable to upload file: " +
                        response.getStatusInfo().getReasonPhrase(),
                        Response.Status.fromStatusCode(response.getStatus()),
                        response.readEntity(String.class));
            }

            // Returns a local message naming the file rather than the server's response body.
            return "Uploaded file " + file.getAbsolutePath();
        } catch (CliException e) {
            throw e;
        } catch (Exception e) {
            throw new CliException(e);
        }
    }

    @Override
    public String download(String relativeURL, File toFile) throws CliException {
        if (!loggedIn) {
            throw new CliException("Not logged to server");
        }

        try {
            Invocation.Builder builder = getRequestBuilder(relativeURL);

            Response response = builder.get();

            if (response.getStatus() != OK) {
                throw new CliRESTException("Unable to download file: " +
                        response.getStatusInfo().getReasonPhrase(),
                        Response.Status.fromStatusCode(response.getStatus()),
                        response.readEntity(String.class));
            }

            // The raw entity is the response's InputStream.
            copy((InputStream) response.getEntity(), toFile);

            // The message reports the absolute path the file was written to.
            return "Downloaded to file " + toFile.getAbsolutePath();
        } catch (CliException e) {
            throw e;
        } catch (Exception e) {
            throw new CliException(e);
        }
    }

    /**
     * try-with-resources closes the file output; the input stream is left for the caller to close.
     */
    private void copy(InputStream input, File toFile) throws IOException {
        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(toFile))) {
            IOUtils.copy(input, output);
        }
    }

    @Override
    public void logout() {
        // Does nothing unless a login finished, so repeated calls are harmless.
        if (loggedIn) {
            try {
                Response response = performGetResponse(LOGOUT_URL, MediaType.APPLICATION_JSON_TYPE);
                if (response.getStatus() != OK) {
                    throw new CliRESTException("Logout Failed", Response.Status.fromStatusCode(response.getStatus()));
                }
            } catch (CliException e) {
                logger.debug("Problem logging out", e);
            }

            url = null;
            authString = null;
            username = null;
            session = null;
            // After this every public request method throws until login is called again.
            loggedIn = false;
        }
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * Creates a new Client for each request, sharing only the executor, and returns a builder with
     * the auth header and session cookie set.
     */
    private Invocation.Builder getRequestBuilder(String relativeUrl)
            throws GeneralSecurityException, IOException {
        String urlStr = url.toString() + relativeUrl;
        ClientBuilder clientBuilder = ResteasyClientBuilder.newBuilder();

        // Disables hostname checking only when the trustAllHosts property was true at login.
        if (sslContextFactory.isTrustAllHosts()) {
            clientBuilder.hostnameVerifier(new NoopHostnameVerifier());
        }

        // The SSL context from the factory is used only for SSL logins; plain http clients keep
        // the default.
        if (useSSL) {
            clientBuilder.sslContext(sslContextFactory.create());
        }

        Client client = clientBuilder.executorService(executorService).build();
        WebTarget target = client.target(urlStr);
        Invocation.Builder builder = target.request();
        builder.header("Authorization", authString);

        if (session != null) {
            builder.cookie(SESSION_COOKIE, session);
        }

        return builder;
    }

    /**
     * Copies the spectrum.encryption properties into a new factory; missing types default to
     * pkcs12 and missing flags to false.
     */
    private SSLContextFactory createSSLContextFactory(Properties properties) {
        SSLContextFactory sslContextFactory = new SSLContextFactory();
        sslContextFactory.setKeystoreType(properties.getProperty(KEYSTORE_TYPE, DEFAULT_TYPE));
        sslContextFactory.setKeystore(properties.getProperty(KEYSTORE));
        sslContextFactory.setKeystorePassword(properties.getProperty(KEYSTORE_PASSWORD));
        sslContextFactory.setTruststoreType(properties.getProperty(TRUSTSTORE_TYPE, DEFAULT_TYPE));
        sslContextFactory.setTruststore(properties.getProperty(TRUSTSTORE));
        sslContextFactory.setTruststorePassword(properties.getProperty(TRUSTSTORE_PASSWORD));
        // Boolean.parseBoolean is true only for "true" in any case, so a value such as "yes"
        // leaves host trust off.
        sslContextFactory.setTrustAllHosts(Boolean.parseBoolean(properties.getProperty(TRUST_ALL_HOSTS, FALSE)));
        sslContextFactory.setTrustSelfSigned(Boolean.parseBoolean(properties.getProperty(TRUST_SELF_SIGNED, FALSE)));

        return sslContextFactory;
    }
}
