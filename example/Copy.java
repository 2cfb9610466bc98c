import dorriria.util.file.FileContainer;
import dorriria.util.func.FuncUtil;
import dorriria.util.func.XFunc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's example: copies the entries of a folder or zip into a folder or zip, only those
 * with the given suffix when one is given, and prints each copied path. A name that ends in ".zip"
 * is a zip, any other a folder.
 *
 * <pre>mvn -B -q compile &amp;&amp; java -cp target/classes example/Copy.java FROM TO [SUFFIX]</pre>
 */
public class Copy {

    /**
     * Only the name decides the kind: "a.zip" is a zip even when it is a folder on disk, and any
     * other name is a folder.
     */
    static FileContainer open(final String name, final boolean write) throws IOException {
        final File file = new File(name);
        if (!name.endsWith(".zip")) {
            return new FileContainer.Folder(file);
        }
        return write ? new FileContainer.ZipWrite(file) : new FileContainer.ZipRead(file);
    }

    public static void main(final String[] args) throws IOException {
        final FileContainer from = open(args[0], false);
        final FileContainer to = open(args[1], true);
        // The suffix is compared without its dot: SUFFIX "bin" matches "d/e/b.bin". A name with no
        // dot is its own suffix, so "Makefile" matches "Makefile".
        final FileContainer.Filter filter = args.length > 2 ? e -> e.getSuffix().equals(args[2]) : FileContainer.FILTER_ALL;
        final List<FileContainer.Entry> entries = new ArrayList<FileContainer.Entry>();
        for (final FileContainer.Entry e : from.list(filter)) {
            entries.add(e);
        }
        final XFunc<FileContainer.Entry, String, IOException> copy = e -> {
            // The whole entry is held in memory while it is copied.
            to.newEntry(e.getPath()).writeBytes(e.readBytes());
            return e.getPath();
        };
        // map stops at the first failing copy and rethrows it, so later paths are not printed.
        for (final String path : FuncUtil.map(copy, entries)) {
            System.out.println(path);
        }
        from.close();
        to.close();
    }
}
