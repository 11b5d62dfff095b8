package com.welnelin.cubamessengerapp.helpers;

import android.os.Environment;

import java.io.File;

/**
 * <p/>
 * FileHelper
 * <p/>
 * Files and Storage helper
 */

public class FileHelper {
    /**
     * Check if file exists
     */
    public static boolean fileExists ( String filename ) {
        File yourFile = new File ( filename );
        return (yourFile.isFile ()) ? true : false;
    }

    /**
     * Check if external storage is writable
     */
    public static boolean isExternalStorageWritable () {
        String state = Environment.getExternalStorageState ();
        return Environment.MEDIA_MOUNTED.equals ( state );
    }
}
