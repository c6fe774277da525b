/*
 * Static file helpers resolve paths under the external storage root by joining it with a
 * caller-given sub-path as plain strings. They can create a directory, report the mount state,
 * open file streams and copy one stream into another. Sub-paths are therefore expected to start
 * with a separator.
 */
package de.brilefen.endlesscalendar.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * various static storage utils
 */
public class StorageUtils {

    public static String getExternalPath(String subPath) {
        // Plain string concatenation is used, so "/x" yields root plus "/x". A sub-path without a
        // leading "/" merges into the root's last name.
        File f = new File(Environment.getExternalStorageDirectory() + subPath);
        return f.getAbsolutePath();
    }

    public static String  createExternalDir(String subPath) {
        String path = Environment.getExternalStorageDirectory().toString();
        if (path == null || path.length() == 0) {
            path = "";
        }
        // Drops one trailing "/" from the root so the joined path does not get a double slash.
        if (path.length() > 0 && path.substring(path.length()-1,path.length()).equals("/")) {
            path = path.substring(0, path.length()-1);
        }
        File dir = new File(path + subPath);
        // mkdir creates only the last level and needs the parent to exist. Its result is ignored,
        // so the path is returned even when creation fails or the directory already exists.
        dir.mkdir();
        return dir.getAbsolutePath();
    }

    public static boolean isExternalStorageMounted(){
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts. The read-only case falls through and returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)){
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        }
        return false;
    }
    public static boolean isExternalStorageReadable(){
        String state = Environment.getExternalStorageState();
        // A read-only mount still counts as readable.
        if (Environment.MEDIA_MOUNTED.equals(state)){
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static FileOutputStream openOutputStream(String filename) throws FileNotFoundException {
        File file = new File( Environment.getExternalStorageDirectory() + filename);
        // Opening the stream truncates an existing file. FileNotFoundException is thrown if the
        // file cannot be created or opened.
        return new FileOutputStream(file);
    }

    public static FileInputStream openInputStream(String filename) throws FileNotFoundException {
        File file = new File( Environment.getExternalStorageDirectory() + filename);
        return new FileInputStream(file);
    }


    /**
     * Takes ownership of both streams. Both are closed when the copy ends or fails, and the output
     * is closed even if closing the input throws.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        try {
            // Copies up to 1024 bytes per read, stopping when read returns -1 at the end of the
            // stream.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } finally {
            try {
                input.close();
            } finally {
                output.close();
            }
        }
    }


}
