/*
 * Turns string settings, filled in through the setters, into an SSLContext built by Apache
 * HttpClient's SSLContextBuilder. Key material is loaded only when a key store path is set. Trust
 * material is loaded on every call, from the trust store when its path is set. Stores are read
 * from their file paths on each create call, so a setter change takes effect on the next call.
 */
package com.pb.spectrum.common.spring.web;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * Builds an SSLContext from an optional key store and trust store. Without a trust store the JVM's
 * default trust applies; trustSelfSigned also accepts a self-signed server certificate.
 * trustAllHosts is kept for the caller, which turns host name checks off with it.
 */
public class SSLContextFactory {

    private String keystoreType;
    private String keystore;
    private String keystorePassword;
    private String truststoreType;
    private String truststore;
    private String truststorePassword;
    private boolean trustAllHosts;
    private boolean trustSelfSigned;

    /**
     * The steps run in order: key material, then trust material, then build. A store that can't be
     * read or opened surfaces as IOException or GeneralSecurityException from here.
     */
    public SSLContext create() throws GeneralSecurityException, IOException {
        SSLContextBuilder builder = SSLContextBuilder.create();

        if (keystore != null) {
            // The store password also serves as the password of the private keys inside it, so
            // those keys must share it.
            builder.loadKeyMaterial(load(keystoreType, keystore, keystorePassword),
                    toChars(keystorePassword));
        }

        // A null store makes loadTrustMaterial fall back to the JVM's default trust managers.
        KeyStore trustStore = truststore != null
                ? load(truststoreType, truststore, truststorePassword)
                : null;
        // With a null strategy only chains the store accepts are trusted. TrustSelfSignedStrategy
        // also accepts a chain made of a single certificate.
        builder.loadTrustMaterial(trustStore, trustSelfSigned ? TrustSelfSignedStrategy.INSTANCE : null);

        return builder.build();
    }

    private KeyStore load(String type, String path, String password)
            throws GeneralSecurityException, IOException {
        // No default type is applied, so each path needs its matching type too, for example PKCS12
        // for a .p12 file.
        KeyStore store = KeyStore.getInstance(type);
        try (InputStream input = new FileInputStream(path)) {
            store.load(input, toChars(password));
        }
        return store;
    }

    /**
     * Maps a missing password to null, which both KeyStore.load and loadKeyMaterial accept.
     */
    private char[] toChars(String password) {
        return password != null ? password.toCharArray() : null;
    }

    /**
     * create never reads this flag, so host name checking must be switched off where the
     * connection is built.
     */
    public boolean isTrustAllHosts() {
        return trustAllHosts;
    }

    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

    public void setKeystore(String keystore) {
        this.keystore = keystore;
    }

    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    public void setTruststoreType(String truststoreType) {
        this.truststoreType = truststoreType;
    }

    public void setTruststore(String truststore) {
        this.truststore = truststore;
    }

    public void setTruststorePassword(String truststorePassword) {
        this.truststorePassword = truststorePassword;
    }

    public void setTrustAllHosts(boolean trustAllHosts) {
        this.trustAllHosts = trustAllHosts;
    }

    public void setTrustSelfSigned(boolean trustSelfSigned) {
        this.trustSelfSigned = trustSelfSigned;
    }
}
