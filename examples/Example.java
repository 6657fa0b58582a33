/*
 * Reads connection settings from the property file named by the first argument, logs in, stores a
 * search at one path with PUT, reads it back with GET and logs out. The settings file must hold
 * url, user and password. Every property whose name contains .encryption. is passed to login
 * unchanged.
 */
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.api.persistence.index.search.Query;
import com.pb.spectrum.api.persistence.index.search.Search;
import com.pb.spectrum.common.properties.model.PropertyFile;
import com.pb.spectrum.common.properties.parser.PropertyFileReader;

import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example: logs into the server named in a settings file, stores a search under a path, reads it
 * back and logs out. Run: java -cp ... examples/Example.java examples/connection.properties
 */
public class Example {

    public static void main(String[] args) throws Exception {
        PropertyFile settings = new PropertyFileReader().read(args[0]);
        Properties encryption = new Properties();
        for (String name : settings.listPropertyNames()) {
            // Only these names reach login, for example spectrum.encryption.truststore, so the
            // remaining settings stay out of the connection's properties.
            if (name.contains(".encryption.")) {
                encryption.setProperty(name, settings.getValue(name).getValue());
            }
        }
        URL url = new URL(settings.getValue("url").getValue());

        // The context scans com.pb.spectrum.cli to supply the connection bean, and
        // try-with-resources closes it on exit.
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext("com.pb.spectrum.cli")) {
            RESTConnection connection = context.getBean(RESTConnection.class);
            // useSSL follows the URL's scheme, so an https url switches it on.
            connection.login(url, settings.getValue("user").getValue(),
                    settings.getValue("password").getValue(), url.getProtocol().equals("https"), encryption);
            try {
                Query query = new Query();
                query.put("match", Map.of("title", "report"));
                // The search starts at hit 0, holds at most 10 hits and has no sort.
                String search = new Search(query, 0L, 10L, null).toString();
                MediaType json = MediaType.APPLICATION_JSON_TYPE;
                System.out.println("PUT answered: " + connection.put("/searches/example", search, json, json));
                System.out.println("GET answered: " + connection.get("/searches/example", json));
            } finally {
                // Logout sits in finally so the session ends even when a request throws.
                connection.logout();
            }
        }
    }
}
