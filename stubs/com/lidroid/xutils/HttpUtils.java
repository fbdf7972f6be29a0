// Stands in for xUtils 2 (com.lidroid.xutils.HttpUtils): real HTTP on background threads, callbacks on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return start(new HttpHandler<T>(method, rewrite(url), params, null, callBack));
    }

    /**
     * autoResume and autoRename are ignored, so the file is always fetched again and saved under
     * the given name; xUtils can resume a partial file and can rename it from the response.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        return start(new HttpHandler<File>(HttpRequest.HttpMethod.GET, rewrite(url), null, new File(target), callBack));
    }

    private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
        POOL.execute(handler);
        return handler;
    }

    /** With the system property api.server set, replaces the URL's scheme, host and port by it. */
    static String rewrite(String url) {
        String server = System.getProperty("api.server");
        int i = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || i < 0) {
            return url;
        }
        int j = i + 3;
        while (j < url.length() && "/?#".indexOf(url.charAt(j)) < 0) {
            j++;
        }
        return server.replaceAll("/+$", "") + url.substring(j);
    }
}
