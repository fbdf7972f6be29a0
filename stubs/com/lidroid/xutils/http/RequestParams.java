// Stands in for xUtils 2 (com.lidroid.xutils.http.RequestParams): form fields and files of a POST body.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only body fields and files are kept; xUtils' RequestParams also takes headers and query-string
 * parameters through addHeader and addQueryStringParameter.
 */
public class RequestParams {
    private final List<String[]> fields = new ArrayList<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value) {
        fields.add(new String[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    void writeTo(HttpURLConnection c) throws IOException {
        c.setDoOutput(true);
        if (files.isEmpty()) {
            StringBuilder body = new StringBuilder();
            for (String[] f : fields) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(f[0], "UTF-8"))
                        .append('=').append(URLEncoder.encode(f[1], "UTF-8"));
            }
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String boundary = "----xutils" + System.nanoTime();
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream o = c.getOutputStream()) {
            for (String[] f : fields) {
                o.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n"
                        + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, File> f : files.entrySet()) {
                o.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
                        + f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                Files.copy(f.getValue().toPath(), o);
                o.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            o.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
