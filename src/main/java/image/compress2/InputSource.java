package image.compress2;

import java.io.IOException;
import java.io.InputStream;

public interface InputSource {
  String getPath();

  /**
   * Open stream.
   *
   * @return stream pointer
   */
  InputStream open() throws IOException;

  /**
   * Close stream.
   */
  void close();
}
