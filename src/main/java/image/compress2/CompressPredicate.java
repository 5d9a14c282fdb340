package image.compress2;

public interface CompressPredicate {
  /**
   * Determine the input resource whether need to be compressed.
   *
   * @param path source.
   * @return {@code true}: need to be compressed <br>{@code false}: do not compress
   */
  boolean accept(String path);
}
