/*
 * Builds file paths inside the app's external files directory, creating missing parent folders
 * through FileUtils.ensureParentDirs before returning each one. The new* builders make names
 * unique per call from the contact id, the current time and a random number. The banner, contact
 * and temporary-video paths are fixed for their key or ids and are reused.
 */
package app.media;

import android.content.Context;

import config.AppConfig;

import java.io.File;

public abstract class StoragePaths {

    /**
     * A name is contactId_millis_rand plus the extension. For example, contact 12 at 1234567890123
     * ms with 457 drawn gives "12_1234567890123_457"; the random part separates names made in the
     * same millisecond.
     */
    public static String newAudioPath(Context context, long contactId) {
        String path = getStorageDir(context);
        path = path + AppConfig.AUDIO_FOLDER +
                contactId + "_" + System.currentTimeMillis() + "_" +
                DeviceUtils.randomInt(100,999) +
                AppConfig.AUDIO_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    /**
     * fileName is appended with no separator added, so any separator must come from fileName.
     */
    public static File fileFor(Context context, String fileName) {
        String path = getStorageDir(context);
        path = path + fileName;
        FileUtils.ensureParentDirs(path);
        return new File(path);
    }

    /**
     * Same naming as newAudioPath, but in the file folder with the caller's extension.
     */
    public static String newFilePath(Context context, long contactId, String fileExtension) {
        String path = getStorageDir(context);
        path = path + AppConfig.FILE_FOLDER +
                contactId + "_" + System.currentTimeMillis() + "_" +
                DeviceUtils.randomInt(100,999) +
                fileExtension;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    public static String newPhotoPath(Context context, long contactId) {
        String path = getStorageDir(context);
        path = path + AppConfig.PHOTO_FOLDER +
                contactId + "_" + System.currentTimeMillis() + "_" +
                DeviceUtils.randomInt(100,999) +
                AppConfig.PHOTO_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    public static String bannerJsonPath(Context context, String key) {
        String path = getStorageDir(context);
        path = path + AppConfig.IMAGES_FOLDER + key + AppConfig.JSON_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    public static String bannerImagePath(Context context, String key) {
        String path = getStorageDir(context);
        path = path + AppConfig.IMAGES_FOLDER + key + AppConfig.IMAGE_PNG_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    public static String newVideoPath(Context context, long contactId) {
        String path = getStorageDir(context);
        path = path + AppConfig.VIDEO_FOLDER +
                contactId + "_" + System.currentTimeMillis() + "_" +
                DeviceUtils.randomInt(100,999) +
                AppConfig.VIDEO_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    /**
     * The name never changes, so anything written here overwrites the previous file.
     */
    public static String newTmpVideoPath(Context context) {
        String path = getStorageDir(context);
        path = path + AppConfig.VIDEO_FOLDER + "tmpVideo" + AppConfig.VIDEO_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    /**
     * Each contact gets its own subfolder; the thumbnail path differs only in extension.
     */
    public static String contactMediaPath(Context context, long contactId, long mediaId) {
        String path = getStorageDir(context);
        path = path + AppConfig.CONTACTS_FOLDER + contactId + "/" + mediaId + AppConfig.CONTACT_PHOTO_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    public static String contactMediaThumbPath(Context context, long contactId, long mediaId) {
        String path = getStorageDir(context);
        path = path + AppConfig.CONTACTS_FOLDER + contactId + "/" + mediaId + AppConfig.IMAGE_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    /**
     * Returns an empty string when the external files directory is unavailable, so every builder
     * then yields a path without that root.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.toString() : "";
    }

    public static String contactFilePath(Context context, long contactId) {
        String path = getStorageDir(context);
        // Unlike contactMediaPath, this path sits directly under the root, with the contact id as
        // its name.
        path = path + "/" + contactId + AppConfig.CONTACT_PHOTO_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }

    public static String contactFileThumbPath(Context context, long contactId) {
        String path = getStorageDir(context);
        path = path + "/" + contactId + AppConfig.IMAGE_EXTENSION;
        FileUtils.ensureParentDirs(path);
        return path;
    }
}
