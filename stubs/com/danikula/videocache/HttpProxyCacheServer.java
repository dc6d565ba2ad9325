// Stand-in for AndroidVideoCache's HttpProxyCacheServer: no proxy runs; a URL whose file is already in the
// cache folder is served from that file, any other URL is played from where it is.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;

public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    public String getProxyUrl(String url) {
        return isCached(url) ? Uri.fromFile(cacheFile(url)).toString() : url;
    }

    public boolean isCached(String url) {
        // A null or non-http(s) URL gives false here; the library throws on a null URL and checks
        // the cache file of any URL.
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) && cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    public static final class Builder {
        private final File cacheRoot;

        public Builder(@NonNull Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
