/*
 * Turns a source file path into the name used for the output.
 */
package image.compress2;

/**
 * name file
 */
public interface OutputNamer {
  String rename(String filePath);
}
