/*
 * File helpers that report success as a boolean instead of throwing. deleteFile removes items
 * depth-first, so a directory's contents go before the directory itself. writeFile creates missing
 * parent directories, and its String overload encodes the text as UTF-8 before calling the byte
 * overload.
 */
package com.meldavik.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File f) {
        // listFiles is null for a plain file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // The children's results are ignored; if any child remains, this delete of the directory
        // fails.
        return f.delete();
    }

    /** Writes the bytes, creating the parent directories first. */
    public static boolean writeFile(String path, byte[] data) {
        File f = new File(path);
        if (f.getParentFile() != null) {
            // The mkdirs result is not checked; a failure shows up as the open below throwing.
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Logs.e("FileUtils", "write failed: " + path, e);
            return false;
        }
    }

    public static boolean writeFile(String path, String text) {
        return writeFile(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean makeDirs(String path) {
        File f = new File(path);
        // An existing directory counts as success, because mkdirs returns false when it creates
        // nothing.
        return f.isDirectory() || f.mkdirs();
    }
}
