// Stands in for xUtils 2 (com.lidroid.xutils.http.HttpHandler): runs one request, posting the callback's hooks to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHandler<T> implements Runnable {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        main.post(callBack::onStart);
        ResponseInfo<T> info = null;
        HttpException error = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method.name());
            if (params != null && method == HttpRequest.HttpMethod.POST) {
                params.writeTo(c);
            }
            int code = c.getResponseCode();
            if (code >= 300) {
                // The status code goes only into the message; xUtils' HttpException also exposes
                // it through getExceptionCode().
                throw new HttpException(code + " " + c.getResponseMessage(), null);
            }
            if (target != null && target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            final long total = c.getContentLengthLong();
            OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream(); OutputStream o = out) {
                byte[] buf = new byte[8192];
                long current = 0, last = 0;
                for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                    o.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - last >= callBack.getRate()) {
                        last = now;
                        final long done = current;
                        // Progress is reported only while the response is read, and isUploading is
                        // always false; xUtils also reports the upload progress of a POST body,
                        // with isUploading true.
                        main.post(() -> callBack.onLoading(total, done, false));
                    }
                }
                final long done = current;
                main.post(() -> callBack.onLoading(total < 0 ? done : total, done, false));
            }
            Object result = target != null ? target
                    : new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8);
            info = new ResponseInfo<T>((T) result);
        } catch (HttpException e) {
            error = e;
        } catch (Exception e) {
            error = new HttpException(String.valueOf(e), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (!cancelled) {
            final ResponseInfo<T> ok = info;
            final HttpException failed = error;
            main.post(() -> {
                if (ok != null) {
                    callBack.onSuccess(ok);
                } else {
                    callBack.onFailure(failed, failed.getMessage());
                }
            });
        } else {
            main.post(callBack::onCancelled);
        }
    }
}
