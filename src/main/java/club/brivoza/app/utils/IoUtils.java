package club.brivoza.app.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams at the end of a copy or save; a null stream or a failing close is ignored.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
