/*
 * Holds four shared static path and key strings, each null until assigned.
 */
package app.api.endpoints;

public class PathConfig {
    public static String encryptKey;

    public static String cachePath;

    public static String tempPath;

    public static String imagePath;

}
