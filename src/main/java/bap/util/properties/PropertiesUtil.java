/*
 * Loads a classpath properties resource into a new Properties object, reading it as UTF-8 so
 * non-ASCII values survive, and rethrows read failures unchecked.
 */
package bap.util.properties;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesUtil {
    public static Properties getProperties(String name) {
        Properties properties = new Properties();
        // Closing the reader also closes the resource stream once loading is done.
        try (Reader reader = new InputStreamReader(
                PropertiesUtil.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
