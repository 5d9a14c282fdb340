package sdk.core.lib.net.http.client;

import java.io.File;

import okhttp3.Cache;

/**
 * Response cache in a directory, limited to maxSize bytes.
 */
public class HttpCache {

    final Cache cache;

    public HttpCache(File directory, long maxSize) {
        this.cache = new Cache(directory, maxSize);
    }
}
