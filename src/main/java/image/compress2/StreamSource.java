/*
 * An InputSource that holds at most one open stream. open closes any previous stream before
 * calling createStream, and close swallows close errors and always resets the field.
 */
package image.compress2;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamSource implements InputSource{
  public InputStream stream;
  @Override
  public void close()
  {
    if(stream!=null)
    {
      try
      {
        stream.close();
      }catch (IOException ignored)
      {

      }finally
      {
        stream=null;
      }
    }

  }
  @Override
  public InputStream open() throws IOException {
    close();
    stream=createStream();
    return stream;
  }
  public abstract InputStream createStream() throws IOException;
}
