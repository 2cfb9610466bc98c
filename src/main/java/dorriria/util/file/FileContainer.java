/*
 * Gives one interface over a set of files addressed by path, whether they sit in a directory tree,
 * in a zip being read or in a zip being written. A container hands out Entry objects, either by
 * listing them through a Filter or by newEntry, and each Entry opens the streams that carry its
 * bytes. Entry's name helpers split paths on '/'. The zip kinds keep an archive open until close.
 * The read-only and write-only kinds throw an Error from the operations they do not support.
 */
package dorriria.util.file;

import dorriria.util.FileUtil;
import dorriria.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public abstract class FileContainer {

    /**
     * Predicate that list uses to choose which entries it returns.
     */
    public static interface Filter {

        boolean accept(Entry entry);
    }
    /**
     * Accepts every entry; the no-argument list uses it.
     */
    public static final Filter FILTER_ALL = new Filter() {

        @Override
        public boolean accept(final Entry entry) {
            return true;
        }
    };

    public static abstract class Entry {

        public abstract String getPath();

        /**
         * Takes the part after the last '/', so "a/b/c.txt" gives "c.txt"; a path with no '/' is
         * returned whole.
         */
        public String getName() {
            final String path = getPath();
            final int slash = path.lastIndexOf('/');
            if (slash != -1) {
                return path.substring(slash + 1);
            }
            return path;
        }

        /**
         * Takes everything before the last '/', so "a/b/c.txt" gives "a/b"; a path with no '/'
         * yields null, not an empty string.
         */
        public String getFolderPath() {
            final String path = getPath();
            final int slash = path.lastIndexOf('/');
            if (slash != -1) {
                return path.substring(0, slash);
            }
            return null;
        }

        /**
         * Takes the text after the last '.' of the name, so "c.txt" gives "txt"; a name with no
         * dot is returned whole, so "README" yields "README".
         */
        public String getSuffix() {
            final String name = getName();
            final int dot = name.lastIndexOf('.');
            if (dot != -1) {
                return name.substring(dot + 1);
            }
            return name;
        }

        public String getPrefix() {
            return FileUtil.removeSuffix(getName());
        }

        public abstract InputStream read() throws IOException;

        public abstract OutputStream write() throws IOException;

        /**
         * Reads the whole entry into memory through read.
         */
        public byte[] readBytes() throws IOException {
            return IOUtil.inputStreamToBytes(read());
        }

        /**
         * For a ZipWrite entry, this must run before the next newEntry call, because the bytes go
         * into whichever zip entry is currently open.
         */
        public void writeBytes(final byte[] bytes) throws IOException {
            final OutputStream out = write();
            final InputStream in = new ByteArrayInputStream(bytes);
            IOUtil.pipe(in, out);
        }
    }

    public Iterable<Entry> list() {
        return list(FILTER_ALL);
    }

    /**
     * Returns only the accepted entries, in the order each kind produces them.
     */
    public abstract Iterable<Entry> list(Filter filter);

    /**
     * Makes an entry for a path that need not exist yet; only the writable kinds support it.
     */
    public abstract Entry newEntry(String path) throws IOException;

    /**
     * The zip kinds close their archive here; a folder holds nothing open and does nothing.
     */
    public void close() throws IOException {
    }
    public static class Folder extends FileContainer {

        /**
         * Root that every entry path is resolved against.
         */
        final File top;

        public Folder(final File top) {
            this.top = top;
        }

        @Override
        public Iterable<FileContainer.Entry> list(final Filter filter) {
            final Collection<String> ps = FileUtil.deepList(top);
            final List<FileContainer.Entry> r = new ArrayList<FileContainer.Entry>(ps.size());
            for (final String p : ps) {
                // Each listed path is resolved under top.
                final Entry e = new Entry(new File(top, p), p);
                if (filter.accept(e)) {
                    r.add(e);
                }
            }
            return r;
        }

        @Override
        public FileContainer.Entry newEntry(final String path) {
            // Nothing is created on disk here; the file and its parent folders appear only when
            // write is called.
            return new Entry(new File(top, path), path);
        }

        public class Entry extends FileContainer.Entry {

            final File file;
            final String path;

            Entry(final File file, final String path) {
                this.file = file;
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public InputStream read() throws IOException {
                // The check runs on every open and not when the entry is made, so list and
                // newEntry never fail for a path that leaves top.
                checkInsideTop();
                return new FileInputStream(file);
            }

            @Override
            public OutputStream write() throws IOException {
                checkInsideTop();
                // Parent folders are made first, so a nested path such as "x/y/z.bin" can be
                // written into an empty top.
                FileUtil.mkdirOrFail(file.getParentFile());
                return new FileOutputStream(file);
            }

            /**
             * Throws IOException unless the path, resolved against the canonical top, is top
             * itself or lies beneath it; ".." segments are judged by where they finally point.
             */
            private void checkInsideTop() throws IOException {
                final File base = top.getCanonicalFile();
                final String basePath = base.getPath();
                final String filePath = new File(base, path).getCanonicalFile().getPath();
                // The separator is appended so that a sibling such as "/data2/x" does not count as
                // inside "/data"; a top that already ends in one, such as a filesystem root, is
                // used as it is.
                final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                // For example, top "/data" with path "../etc/x" becomes "/etc/x", which matches
                // neither "/data" nor "/data/", so the call throws.
                if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
                    throw new IOException("Path outside of " + top + ": " + path);
                }
            }
        }
    }

    /**
     * Read-only view of an existing zip; entries stream straight from the open archive, so close
     * must wait until all reading is done.
     */
    public static class ZipRead extends FileContainer {

        final ZipFile archive;

        public ZipRead(final File archiveFile) throws IOException {
            this(new ZipFile(archiveFile));
        }

        public ZipRead(final ZipFile archive) {
            this.archive = archive;
        }

        /**
         * Returns an Error rather than an IOException, so the unsupported calls surface as
         * unchecked failures.
         */
        private Error writeError() {
            return new Error(getClass().getSimpleName() + " read only!");
        }

        @Override
        public Iterable<FileContainer.Entry> list(final Filter filter) {
            // Entries keep the archive's own order; archive.size() only presizes the list.
            final List<FileContainer.Entry> r = new ArrayList<FileContainer.Entry>(archive.size());
            final Enumeration<? extends ZipEntry> zes = archive.entries();
            while (zes.hasMoreElements()) {
                final ZipEntry ze = zes.nextElement();
                final Entry e = new Entry(ze);
                if (filter.accept(e)) {
                    r.add(e);
                }
            }
            return r;
        }

        @Override
        public FileContainer.Entry newEntry(final String path) {
            throw writeError();
        }

        public class Entry extends FileContainer.Entry {

            final ZipEntry zipEntry;

            public Entry(final ZipEntry zipEntry) {
                this.zipEntry = zipEntry;
            }

            @Override
            public String getPath() {
                return zipEntry.getName();
            }

            @Override
            public InputStream read() throws IOException {
                // Each call opens a new stream on the archive for this entry.
                return archive.getInputStream(zipEntry);
            }

            @Override
            public OutputStream write() throws IOException {
                throw writeError();
            }
        }

        @Override
        public void close() throws IOException {
            // After this, streams obtained from read can no longer be used.
            archive.close();
        }
    }

    /**
     * Write-only zip builder; entries must be produced one at a time: newEntry, then write and
     * close that stream, then the next newEntry.
     */
    public static class ZipWrite extends FileContainer {

        /**
         * Shared by every entry, so each write stream feeds whichever entry is currently open.
         */
        final ZipOutputStream zout;

        public ZipWrite(final File archiveFile) throws IOException {
            // The archive file is created or truncated here, at construction.
            this(new ZipOutputStream(new FileOutputStream(archiveFile)));
        }

        public ZipWrite(final ZipOutputStream out) {
            this.zout = out;
        }

        private Error readError() {
            return new Error(getClass().getSimpleName() + " write only!");
        }

        @Override
        public Iterable<FileContainer.Entry> list(final Filter filter) {
            throw readError();
        }

        @Override
        public FileContainer.Entry newEntry(final String path) throws IOException {
            final ZipEntry e = new ZipEntry(path);
            // putNextEntry ends any entry still open, so the data for an earlier entry must
            // already be written.
            zout.putNextEntry(e);
            return new Entry(e);
        }

        public class Entry extends FileContainer.Entry {

            final ZipEntry zipEntry;

            public Entry(final ZipEntry zipEntry) {
                this.zipEntry = zipEntry;
            }

            @Override
            public String getPath() {
                return zipEntry.getName();
            }

            @Override
            public InputStream read() throws IOException {
                throw readError();
            }

            @Override
            public OutputStream write() throws IOException {
                // Writes go straight into zout, so they land in the entry most recently begun by
                // newEntry.
                return new FilterOutputStream(zout) {

                    // Closing only ends the current zip entry; the archive stream stays open.
                    @Override
                    public void close() throws IOException {
                        super.flush();
                        zout.closeEntry();
                    }
                };
            }
        }

        @Override
        public void close() throws IOException {
            // Finishes the archive and closes the file stream; call it after the last entry is
            // written.
            zout.close();
        }
    }
}
