// Stand-in for the Qiniu upload SDK: posts a file as multipart/form-data (token, key, file) to the
// upload host of its Configuration, reporting progress as the bytes go out.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public final class UploadManager {
    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    /** Uploads on the calling thread and returns the server's answer. */
    public ResponseInfo syncPut(String filePath, String key, String token, UploadOptions options) {
        File file = new File(filePath);
        // An empty file is posted like any other here, while the SDK refuses it with its zero-size
        // code.
        if (!file.isFile()) return new ResponseInfo(ResponseInfo.INVALID_ARGUMENT, null, "file not found: " + filePath);
        // A missing token gives INVALID_ARGUMENT here, while the SDK reports it with its own
        // invalid-token code.
        if (token == null || token.isEmpty()) return new ResponseInfo(ResponseInfo.INVALID_ARGUMENT, null, "no token");
        if (options == null) options = new UploadOptions(null, null, false, null, null);
        String boundary = "----qiniu" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder head = new StringBuilder();
        field(head, boundary, "token", token);
        if (key != null) field(head, boundary, "key", key);
        // options.checkCrc is never read, so no crc32 field is sent, unlike the SDK when checkCrc
        // is set.
        if (options.params != null) for (Map.Entry<String, String> e : options.params.entrySet()) field(head, boundary, e.getKey(), e.getValue());
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append("\"\r\nContent-Type: ").append(options.mimeType).append("\r\n\r\n");
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(config.uploadUrl()).openConnection();
            conn.setConnectTimeout(config.connectTimeout * 1000);
            conn.setReadTimeout(config.responseTimeout * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tail.length);
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(headBytes);
                byte[] buf = new byte[16 * 1024];
                long sent = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                        return new ResponseInfo(ResponseInfo.CANCELLED, null, "cancelled by user");
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    if (options.progressHandler != null) options.progressHandler.progress(key, (double) sent / file.length());
                }
                out.write(tail);
            }
            int status = conn.getResponseCode();
            InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = body == null ? "" : read(body);
            JSONObject json = text.isEmpty() ? null : new JSONObject(text);
            String error = status == 200 ? null : (json != null && json.has("error") ? json.getString("error") : "HTTP " + status);
            return new ResponseInfo(status, json, error);
        } catch (Exception e) {
            return new ResponseInfo(ResponseInfo.NETWORK_ERROR, null, e.toString());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static void field(StringBuilder sb, String boundary, String name, String value) {
        sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
                .append("\"\r\n\r\n").append(value).append("\r\n");
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
