/*
 * Runs the REST connection against a stub HTTPS server whose certificate is self-signed for
 * localhost. The certificate is generated once per class with the JDK's keytool into a temporary
 * PKCS12 store. Each test logs in with different encryption properties and checks whether trust
 * succeeds. The cases are the store used as trust store, trust of self-signed certificates, no
 * trust settings, and a host name the certificate doesn't name.
 */
package com.pb.spectrum.cli.resteasy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.cli.VersionProvider;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PlatformServer;

class RESTEasyRESTConnectionHttpsTest {

    /**
     * The answer to this path contains the version string, which the tests look for.
     */
    private static final String VERSION_URL = "/managers/PlatformConfiguration/system/version";

    /**
     * Static so the single store made in start lasts for every test of the class.
     */
    @TempDir
    static Path dir;

    private static Path store;
    private static PlatformServer server;

    /**
     * A fresh instance for each test method, created directly rather than taken from a Spring
     * context.
     */
    private final RESTConnection connection = new RESTEasyRESTConnection();

    @BeforeAll
    static void start() throws Exception {
        store = dir.resolve("server.p12");
        // keytool is taken from the running JDK's home, so the test needs no tool on the path.
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        // The SAN names only localhost, so connecting by the loopback address fails the host name
        // check.
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start();
        // A non-zero exit means no store was written, and failing here keeps the server from
        // starting without it.
        assertEquals(0, process.waitFor());
        // Port 0 lets the stub pick a free port, read back through server.url(). The version
        // matches the client's so login isn't refused for a mismatch.
        server = PlatformServer.start("--port", "0", "--version", VersionProvider.getVersion(),
                "--user", "admin:secret", "--keystore", store.toString(), "--storepass", "changeit");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @AfterEach
    void logout() {
        connection.logout();
    }

    /**
     * Takes name and value pairs and prefixes each name, so encryption("trustSelfSigned", "true")
     * gives spectrum.encryption.trustSelfSigned=true. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Properties encryption(String... namesAndValues) {
        Properties properties = new Properties();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            properties.setProperty("spectrum.encryption." + namesAndValues[i], namesAndValues[i + 1]);
        }
        return properties;
    }

    private void login(URL url, Properties properties) throws CliException {
        connection.login(url, "admin", "secret", true, properties);
    }

    @Test
    void logsInWithTheStoreAsTrustStore() throws Exception {
        login(server.url(), encryption("truststore", store.toString(), "truststorePassword", "changeit"));

        assertTrue(connection.get(VERSION_URL, MediaType.APPLICATION_JSON_TYPE)
                .contains(VersionProvider.getVersion()));
    }

    @Test
    void logsInTrustingASelfSignedCertificate() throws Exception {
        login(server.url(), encryption("trustSelfSigned", "true"));

        assertTrue(connection.isLoggedIn());
    }

    @Test
    void refusesAnUntrustedCertificate() throws Exception {
        // With no trust settings the JVM's default trust doesn't include the generated
        // certificate, so login fails and leaves no session.
        assertThrows(CliException.class, () -> login(server.url(), encryption()));

        assertFalse(connection.isLoggedIn());
    }

    @Test
    void anotherHostNameNeedsTrustAllHostsForRequestsAndStreams() throws Exception {
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        URL byAddress = new URL("https", address, server.url().getPort(), "");

        // Trusting the self-signed certificate alone isn't enough, because the name check still
        // fails.
        assertThrows(CliException.class, () -> login(byAddress, encryption("trustSelfSigned", "true")));

        login(byAddress, encryption("trustSelfSigned", "true", "trustAllHosts", "true"));
        // The stream form is checked too, so trustAllHosts must reach that request path as well.
        try (InputStream input = connection.get(VERSION_URL)) {
            assertTrue(new String(input.readAllBytes(), StandardCharsets.UTF_8)
                    .contains(VersionProvider.getVersion()));
        }
    }
}
