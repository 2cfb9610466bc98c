package dorriria.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    /**
     * Copies all of in to out, then closes both, also when the copy fails; closing out is what
     * finishes a file or ends a zip entry.
     */
    public static void pipe(final InputStream in, final OutputStream out) throws IOException {
        // The resources close in reverse order, out before in, even when read or write throws.
        try (final InputStream i = in; final OutputStream o = out) {
            final byte[] buffer = new byte[8192];
            int n;
            // read blocks until at least one byte arrives, and -1 alone marks the end.
            while ((n = i.read(buffer)) != -1) {
                o.write(buffer, 0, n);
            }
        }
    }

    /**
     * Every byte to the end of the stream, which is then closed.
     */
    public static byte[] inputStreamToBytes(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing a ByteArrayOutputStream has no effect, so its bytes stay readable after pipe
        // closes it.
        pipe(in, out);
        return out.toByteArray();
    }
}
