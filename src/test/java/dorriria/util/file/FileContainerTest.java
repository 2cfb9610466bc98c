package dorriria.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileContainerTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Suffixes carry no dot.
     */
    private static final FileContainer.Filter BIN = e -> e.getSuffix().equals("bin");

    private static byte[] bytes(final String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> paths(final Iterable<FileContainer.Entry> entries) {
        final List<String> r = new ArrayList<String>();
        for (final FileContainer.Entry e : entries) {
            r.add(e.getPath());
        }
        return r;
    }

    /**
     * Closing is part of writing: a zip must be closed before it can be read.
     */
    private static void writeTwo(final FileContainer out) throws IOException {
        out.newEntry("a.txt").writeBytes(bytes("alpha"));
        out.newEntry("d/e/b.bin").writeBytes(bytes("beta"));
        out.close();
    }

    /** Lists what writeTwo wrote, all and by filter, and reads every entry back. */
    private static void assertHoldsTwo(final FileContainer in) throws IOException {
        // Nested paths use '/', and listing order is the write order here, "a.txt" before
        // "d/e/b.bin".
        assertEquals(Arrays.asList("a.txt", "d/e/b.bin"), paths(in.list()));
        assertEquals(Arrays.asList("d/e/b.bin"), paths(in.list(BIN)));
        for (final FileContainer.Entry e : in.list()) {
            // The nested entry's name is "b.bin", so it takes the "beta" branch.
            assertArrayEquals(bytes(e.getName().equals("a.txt") ? "alpha" : "beta"), e.readBytes());
        }
    }

    @Test
    public void folderWritesListsAndReadsNestedFiles() throws IOException {
        // The folder does not exist yet: it lists nothing, and writing creates its parents.
        final FileContainer folder = new FileContainer.Folder(new File(tmp.getRoot(), "not/yet"));
        assertEquals(0, paths(folder.list()).size());
        writeTwo(folder);
        assertHoldsTwo(folder);
    }

    @Test
    public void folderRefusesPathsOutsideIt() throws IOException {
        final File top = tmp.newFolder("top");
        tmp.newFile("x");
        final FileContainer folder = new FileContainer.Folder(top);
        // "../top2/y" resolves to a path whose text starts with the text of top. Both paths must
        // be refused.
        for (final String path : new String[] {"../x", "../top2/y"}) {
            try {
                folder.newEntry(path).writeBytes(bytes("escape"));
                fail("wrote " + path);
            } catch (final IOException expected) {
                assertEquals("Path outside of " + top + ": " + path, expected.getMessage());
            }
            try {
                folder.newEntry(path).read();
                fail("read " + path);
            } catch (final IOException expected) {
                // refused before the file is opened
            }
        }
        // "x" was made empty, and it must still be empty after the refused writes.
        assertEquals(0, new File(tmp.getRoot(), "x").length());
        assertFalse(new File(tmp.getRoot(), "top2").exists());
    }

    @Test
    public void zipWrittenThenReadGivesBackPathsAndBytes() throws IOException {
        final File zip = new File(tmp.getRoot(), "a.zip");
        writeTwo(new FileContainer.ZipWrite(zip));
        final FileContainer.ZipRead reader = new FileContainer.ZipRead(zip);
        assertHoldsTwo(reader);
        reader.close();
        // After close, list fails with IllegalStateException rather than an IOException.
        try {
            reader.list();
            fail("archive still open after close()");
        } catch (final IllegalStateException expected) {
            // the ZipFile is closed
        }
    }

    @Test
    public void zipKindsRefuseWhatTheyCannotDo() throws IOException {
        final File zip = new File(tmp.getRoot(), "a.zip");
        final FileContainer.ZipWrite writer = new FileContainer.ZipWrite(zip);
        // The entry is made before the refusals and is written after them, so a refused call
        // leaves the writer usable.
        final FileContainer.Entry written = writer.newEntry("a");
        // Refusals are thrown as an Error with exactly this message, not as an IOException.
        assertRefused("ZipWrite write only!", () -> writer.list());
        assertRefused("ZipWrite write only!", () -> written.read());
        written.writeBytes(bytes("a"));
        writer.close();
        final FileContainer.ZipRead reader = new FileContainer.ZipRead(zip);
        final FileContainer.Entry read = reader.list().iterator().next();
        assertRefused("ZipRead read only!", () -> reader.newEntry("b"));
        assertRefused("ZipRead read only!", () -> read.write());
    }

    private interface Call {

        void run() throws IOException;
    }

    /**
     * The AssertionError from fail is caught here too. Its message, "not refused: ...", never
     * equals message, so the test still fails.
     */
    private static void assertRefused(final String message, final Call call) throws IOException {
        try {
            call.run();
            fail("not refused: " + message);
        } catch (final Error expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    @Test
    public void entryNamesSplitPathAtLastSlashAndDot() throws IOException {
        // newEntry only names a path: nothing is created on disk.
        final FileContainer folder = new FileContainer.Folder(tmp.getRoot());
        final FileContainer.Entry nested = folder.newEntry("dir/sub/name.tar.gz");
        assertEquals("name.tar.gz", nested.getName());
        assertEquals("dir/sub", nested.getFolderPath());
        assertEquals("gz", nested.getSuffix());
        assertEquals("name.tar", nested.getPrefix());
        final FileContainer.Entry top = folder.newEntry("Makefile");
        assertEquals("Makefile", top.getName());
        // A top-level entry has a null folder path, not "".
        assertNull(top.getFolderPath());
        assertEquals("Makefile", top.getSuffix());
        assertEquals("Makefile", top.getPrefix());
    }
}
