/*
 * Single-file archive helpers. unzip writes the first entry of an archive into the archive's own
 * directory and returns the entry name; zip packs one file into a new archive under its base name.
 * Failures are logged and reported by return value, null for unzip and false for zip, except that
 * unzip still throws if opening or closing the archive fails.
 */
package app.media;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
    private static final String tag = "CMAPP_" + ZipUtils.class.getSimpleName();

    // Extracts only the first entry of the archive next to it and returns its name
    public static String unzip(File zipFile) throws IOException {
        File parentDir = zipFile.getParentFile();

        // Entries are copied in 8 KB chunks.
        final int BUFFER = 8192;
        ZipInputStream zis = new ZipInputStream(
            new BufferedInputStream(new FileInputStream(zipFile)));
        ZipEntry ze;

        try{
            byte[] buffer = new byte[BUFFER];
            ze = zis.getNextEntry();
            // An archive with no entries returns null.
            if (ze == null) {
                return null;
            }
            File entryFile = new File(parentDir, ze.getName());
            String canonicalPath = entryFile.getCanonicalPath();
            // The entry must resolve inside the archive's directory. With the archive in /data/dl,
            // "a.txt" passes, while "../a.txt" resolves to /data/a.txt and fails. "../dl2/a.txt"
            // also fails, because the separator appended to the prefix keeps /data/dl2 from
            // matching /data/dl.
            if (!canonicalPath.startsWith(parentDir.getCanonicalPath() + File.separator)) {
                return null;
            }

            // Parent directories are not created, so an entry inside a subfolder missing on disk
            // fails here and returns null.
            FileOutputStream fos = new FileOutputStream(entryFile);
            try {
                int len;
                // Reads until the end of the current entry, not of the archive, so later entries
                // are ignored.
                while ((len = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }catch (Exception ex){
                AppLogger.logException(tag, ex);
                return null;
            } finally {
                fos.close();
            }
        }catch (Exception ex){
            AppLogger.logException(tag, ex);
            return null;
        } finally {
            zis.close();
        }
        // ze is the first entry, so its relative name is returned, not the full path.
        return ze.getName();
    }

    public static Boolean zip(String path_file, String dest_path) {
        BufferedInputStream bi = null;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try  {
            dest = new FileOutputStream(dest_path);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[2048];
            FileInputStream fi = new FileInputStream(path_file);
            bi = new BufferedInputStream(fi, 2048);
            // The entry name is everything after the last "/", so "dir/x/report.txt" stores
            // "report.txt". A path with no "/" keeps the whole string, since lastIndexOf returns
            // -1.
            String full_file_name = path_file.substring(path_file.lastIndexOf("/")+1);
            ZipEntry entry = new ZipEntry(full_file_name);
            out.putNextEntry(entry);
            int count;
            while ((count = bi.read(data, 0, 2048)) != -1) {
                out.write(data, 0, count);
            }
            bi.close();
            // Closing out finishes the archive so it can be read. Doing it here means a failure
            // returns false instead of being swallowed by closeQuietly.
            out.close();

        } catch(Exception ex) {
            AppLogger.logException(tag, ex);
            return false;
        } finally {
            // The quiet closes release whatever was opened when an exception struck midway.
            FileUtils.closeQuietly(bi);
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(dest);
        }
        return true;
    }
}
