package com.pb.spectrum.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Gives the client's version: the project's version, which the build writes into
 * version.properties beside this class.
 */
public class VersionProvider {

    public static String getVersion() {
        try (InputStream input = VersionProvider.class.getResourceAsStream("version.properties")) {
            Properties properties = new Properties();
            properties.load(input);
            return properties.getProperty("version");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
