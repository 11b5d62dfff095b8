/*
 * Static file helpers over java.io and Android APIs: copying bytes from a path or descriptor,
 * extension and MIME lookups, size, rename and delete checks, FileProvider URIs, and reading or
 * writing whole text files. The copy, read and delete helpers catch I/O failures and turn them
 * into a false or partial result after logging. closeQuietly is the shared cleanup for finally
 * blocks, and ImageCompressor also uses it to close its descriptors.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public abstract class FileUtils {

    private static final String TAG = "CMAPP_" + FileUtils.class.getSimpleName();

    /**
     * Swallows IOException so cleanup in a finally block can't replace the method's own result. A
     * null argument is ignored, which lets callers pass streams that were never opened.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Replaces the file extension with a new extension among the given file-path.
     */
    public static String replaceExtension(String nameFile, String extension) {
        // Strips the old extension only when the last dot comes after the last slash.
        // "a/photo.png" with ".jpg" gives "a/photo.jpg". "dir.v2/file" is left whole and becomes
        // "dir.v2/file.jpg". The new extension must carry its own dot.
        String currentExtension = getFileExtension(nameFile);
        if (!currentExtension.isEmpty() && nameFile.lastIndexOf(".") > nameFile.lastIndexOf("/")) {
            nameFile = nameFile.substring(0, nameFile.lastIndexOf("."));
        }
        return nameFile + extension;
    }

    /**
     * mkdirs returns false when the directory already exists, so false here does not mean the
     * parent is missing. It is true only when at least one directory was created.
     */
    private static boolean ensureParentDir(File file) {

        File parent = file.getParentFile();
        return parent != null && parent.mkdirs();
    }

    public static boolean ensureParentDirs(String path) {

        boolean isPathOK = (path != null) && (!path.isEmpty());

        if (isPathOK) {
            File file = new File(path);
            return ensureParentDir(file);
        }

        return false;
    }

    /**
     * Copies every byte from the open descriptor to dest in 1 KB chunks, creating or truncating
     * dest. Any exception makes the result false.
     */
    public static boolean copyFromDescriptor(FileDescriptor source, String dest) {

        boolean success = true;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            // Closing inside the try lets a failed flush or close count as failure. The finally
            // block closes again for the exception path, and closing a stream that is already
            // closed has no effect.
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            success = false;
            Log.e("tag", e.getMessage());
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }


        return success;
    }

    /**
     * Same chunked copy as copyFromDescriptor, but it opens the source by path, so a missing
     * source makes the result false.
     */
    public static boolean copyFile(String source, String dest) {

        boolean success = true;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            success = false;
            Log.e("tag", e.getMessage());
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }


        return success;
    }

    public static boolean isFilePath(String url) {
        File file = new File(url);
        return file.isFile();
    }

    public static String getFileExtension(String url) {

        String extension = "";

        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        if (url.lastIndexOf(".") != -1) {
            extension = url.substring(url.lastIndexOf("."));

            if (extension.contains("%")) {
                extension = extension.substring(0, extension.indexOf("%"));
            }

            if (extension.contains("/")) {
                extension = extension.substring(0, extension.indexOf("/"));
            }

            extension = extension.toLowerCase();
        }

        return extension;
    }

    /**
     * Returns 0 both for a missing file and for an empty one, so callers can't tell them apart.
     */
    public static long getFileSize(String src) {
        File file = new File(src);

        if (file.exists()) {
            return file.length();
        }

        return 0;
    }

    /**
     * Relies on MimeTypeMap's own URL parsing, which yields the extension without a dot, rather
     * than getFileExtension. The result is null when the type is unknown.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * The authority is the package name plus ".provider". getUriForFile throws
     * IllegalArgumentException when no FileProvider is registered under it or when the file lies
     * outside the provider's configured paths.
     */
    public static Uri getFileUri(Context context, File file) {

        return FileProvider.getUriForFile
                (context, context.getApplicationContext().getPackageName() + ".provider", file);
    }


    public static Uri getFileUriFromPath(Context context, String path) {

        return getFileUri(context, new File(path));
    }

    public static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean renameFile(String oldPath, String newPath) {

        File file = new File(oldPath);

        return file.renameTo(new File(newPath));
    }

    /**
     * Decodes as UTF-8 line by line and appends "\n" after every line, so any non-empty result
     * ends with a newline and CRLF endings become LF. On an IOException it returns whatever was
     * read before the failure.
     */
    public static String readTextFile(String path) {

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;

        try {
            InputStream attachment = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(attachment, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }

            reader.close();

        } catch (IOException e) {

            Log.e("Error!", "Error occured while reading text file from Internal Storage!");
        } finally {
            closeQuietly(reader);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns false when the file is missing or can't be deleted. Runtime exceptions such as
     * SecurityException are logged through AppLogger instead of thrown.
     */
    public static boolean deleteFile(File file) {
        try {
            return file.exists() && file.delete();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return false;
    }

    public static boolean deleteFilePath(String path) {

        boolean isValidPath = (path != null) && (!path.isEmpty());

        if (isValidPath) {

            try {
                File file = new File(path);
                return file.exists() && file.delete();
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }

        return false;
    }

    /**
     * Replaces the file content with str plus a line separator, encoded in the platform default
     * charset. A missing directory causes FileNotFoundException, which is logged, and nothing is
     * written.
     */
    public static void saveTextToFile(String str, String file) {
        PrintWriter out = null;

        try {
            out = new PrintWriter(file);
            out.println(str);
            out.close();

        } catch (FileNotFoundException e) {
            Log.e("Error!", "saveToFile " + file);
        }

    }


}
