package dorriria.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FileUtil {

    /**
     * The name without its last dot and what follows it; a name with no dot comes back unchanged.
     */
    public static String removeSuffix(final String name) {
        // The last dot splits the name: "a.tar.gz" gives "a.tar", and ".profile" gives "".
        final int dot = name.lastIndexOf('.');
        if (dot != -1) {
            return name.substring(0, dot);
        }
        return name;
    }

    /**
     * The path of every file at any depth below the folder, relative to it, with parts joined by
     * '/' on every platform; folders themselves are not listed, and a missing folder lists
     * nothing. Each folder's names come in sorted order.
     */
    public static Collection<String> deepList(final File folder) {
        final List<String> r = new ArrayList<String>();
        deepList(folder, "", r);
        return r;
    }

    private static void deepList(final File folder, final String prefix, final List<String> r) {
        // File.list gives null for a missing folder or a non-folder, which then lists nothing.
        final String[] names = folder.list();
        if (names == null) {
            return;
        }
        // Sorting makes the order independent of the platform's listing order.
        Arrays.sort(names);
        for (final String name : names) {
            final File f = new File(folder, name);
            if (f.isDirectory()) {
                // '/' is used instead of File.separator, so paths look the same on every platform.
                deepList(f, prefix + name + "/", r);
            } else {
                r.add(prefix + name);
            }
        }
    }

    /**
     * Makes the folder and its missing parents; fails when it is still not a folder afterwards.
     */
    public static void mkdirOrFail(final File folder) throws IOException {
        // mkdirs also returns false when the folder already exists, so the result is checked with
        // isDirectory instead.
        folder.mkdirs();
        if (!folder.isDirectory()) {
            throw new IOException("Could not make folder " + folder);
        }
    }
}
