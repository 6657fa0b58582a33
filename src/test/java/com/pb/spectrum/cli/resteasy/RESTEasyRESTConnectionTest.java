/*
 * Exercises the RESTConnection bean from the com.pb.spectrum.cli Spring context against a plain
 * HTTP stub server started fresh for each test. It covers the session lifecycle, requests in
 * string, JSON and stream forms, and file upload and download. It also covers how each failure
 * shows: a refused login, a server of another version, a request before login, an error status and
 * an unreachable server.
 */
package com.pb.spectrum.cli.resteasy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertThrowsExactly;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.cli.CliConnectException;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.cli.VersionProvider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.PlatformServer;

class RESTEasyRESTConnectionTest {

    private static final MediaType TEXT = MediaType.TEXT_PLAIN_TYPE;
    private static final MediaType JSON = MediaType.APPLICATION_JSON_TYPE;

    private PlatformServer server;
    /**
     * Kept so teardown can close it, since the connection bean lives in it.
     */
    private AnnotationConfigApplicationContext context;
    private RESTConnection connection;

    @BeforeEach
    void start() throws Exception {
        // The stub reports the client's own version so that login passes its version check.
        server = PlatformServer.start("--port", "0", "--version", VersionProvider.getVersion(),
                "--user", "admin:secret");
        context = new AnnotationConfigApplicationContext("com.pb.spectrum.cli");
        connection = context.getBean(RESTConnection.class);
    }

    @AfterEach
    void stop() {
        // Logout runs before the server stops so the session token can be released. It also runs
        // for tests that never logged in.
        connection.logout();
        context.close();
        server.stop();
    }

    private void login(String password) throws Exception {
        // Plain HTTP: useSSL is false and there are no encryption properties.
        connection.login(server.url(), "admin", password, false, new Properties());
    }

    @Test
    void logsInAndOut() throws Exception {
        login("secret");

        assertTrue(connection.isLoggedIn());
        assertEquals("admin", connection.getUsername());
        assertEquals(server.url(), connection.getUrl());
        // The stub counts live session tokens: one after login and none after logout, showing that
        // logout ends the server-side session.
        assertEquals(1, server.liveTokens());

        connection.logout();

        assertFalse(connection.isLoggedIn());
        assertEquals(0, server.liveTokens());
    }

    @Test
    void sendsRequests() throws Exception {
        login("secret");

        // The stub answers with what it stored. put and post return the stored body, and a later
        // post replaces the earlier value at the same path.
        assertEquals("{\"a\":1}", connection.put("/store/json", new JSONObject().put("a", 1)));
        assertEquals("{\"a\":1}", connection.get("/store/json", JSON));
        assertEquals("{\"b\":2}", connection.post("/store/json", new JSONObject().put("b", 2), JSON));
        assertEquals("one", connection.put("/store/text", "one", TEXT, TEXT));
        assertEquals("two", connection.post("/store/text", "two", TEXT, TEXT));
        // After put "one" and post "two", the raw stream yields "two", and the caller closes it.
        try (InputStream input = connection.get("/store/text")) {
            assertEquals("two", new String(input.readAllBytes(), StandardCharsets.UTF_8));
        }
        // delete answers with the value it removed.
        assertEquals("two", connection.delete("/store/text"));
    }

    @Test
    void uploadsAndDownloadsFiles(@TempDir Path dir) throws Exception {
        login("secret");
        // Bytes 0 and 255 show that the transfer is binary, with no text charset conversion.
        byte[] content = {0, 1, 2, (byte) 255};
        Path file = Files.write(dir.resolve("in.bin"), content);
        Path copy = dir.resolve("out.bin");

        connection.upload("/files/in.bin", file.toFile());
        connection.download("/files/in.bin", copy.toFile());

        assertArrayEquals(content, Files.readAllBytes(copy));
    }

    @Test
    void wrongPasswordFailsLogin() {
        CliRESTException e = assertThrows(CliRESTException.class, () -> login("wrong"));

        assertEquals("Login Failed", e.getMessage());
        // A rejected password is a CliRESTException carrying the server's 401 status.
        assertEquals(Response.Status.UNAUTHORIZED, e.getStatus());
        assertFalse(connection.isLoggedIn());
    }

    @Test
    void anotherServerVersionFailsLogin() throws Exception {
        PlatformServer other = PlatformServer.start("--port", "0", "--version", "0.0.1",
                "--user", "admin:secret");
        try {
            // assertThrowsExactly requires the base CliException rather than CliRESTException,
            // which separates a version refusal from a rejected password.
            CliException e = assertThrowsExactly(CliException.class, () ->
                    connection.login(other.url(), "admin", "secret", false, new Properties()));
            // The message names the server's version, here 0.0.1.
            assertTrue(e.getMessage().startsWith("Unable to log into server version 0.0.1"));
            assertFalse(connection.isLoggedIn());
        } finally {
            other.stop();
        }
    }

    @Test
    void requestsBeforeLoginAreRefused() {
        // No login has happened, so the connection refuses locally before sending anything.
        CliException e = assertThrows(CliException.class, () -> connection.get("/store/x", JSON));

        assertEquals("Not logged to server", e.getMessage());
    }

    @Test
    void errorAnswerCarriesStatusAndBody() throws Exception {
        login("secret");

        CliRESTException e = assertThrows(CliRESTException.class,
                () -> connection.get("/store/missing", JSON));

        assertEquals(Response.Status.NOT_FOUND, e.getStatus());
        // The body holds the stub's error text, kept apart from the exception message.
        assertEquals("No resource at /store/missing", e.getResponseBody());
    }

    @Test
    void unreachableServerIsAConnectFailure() throws Exception {
        login("secret");
        // Stopping the server after login leaves a session whose next request can't connect.
        server.stop();

        // The connection failure arrives as the CliConnectException subtype.
        assertThrows(CliConnectException.class, () -> connection.get("/store/x"));
    }
}
