// Stand-in for the afinal library (net.tsz.afinal): small HTTP client on HttpURLConnection.
// Each request runs on its own background thread; every callback is posted to the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FinalHttp {

    private static final int TIMEOUT = 15000;
    private static final long LOADING_INTERVAL = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, AjaxCallBack<? extends Object> callBack) {
        get(url, null, callBack);
    }

    public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        if (params != null) {
            String query = params.getParamString();
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
        }
        start("GET", url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        start("POST", url, params == null ? new AjaxParams() : params, callBack);
    }

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    conn = open(url, "GET");
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        failStatus(conn, code, callBack);
                        return;
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long total = conn.getContentLength();
                    long current = 0;
                    long lastPost = 0;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastPost >= LOADING_INTERVAL) {
                                lastPost = now;
                                postLoading(callBack, total, current);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    postLoading(callBack, total, current);
                    postSuccess(callBack, file);
                } catch (IOException e) {
                    file.delete();
                    postFailure(callBack, e, 0, e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private void start(final String method, final String url, final AjaxParams body,
                       final AjaxCallBack<? extends Object> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        if (body.hasStreams()) {
                            writeMultipart(conn, body);
                        } else {
                            conn.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=UTF-8");
                            OutputStream out = conn.getOutputStream();
                            out.write(body.getParamString().getBytes("UTF-8"));
                            out.close();
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        failStatus(conn, code, callBack);
                        return;
                    }
                    postSuccess(callBack, readString(conn.getInputStream()));
                } catch (IOException e) {
                    postFailure(callBack, e, 0, e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method);
        return conn;
    }

    private static void writeMultipart(HttpURLConnection conn, AjaxParams params) throws IOException {
        String boundary = "----FinalHttp" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (value instanceof InputStream) {
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + ".jpg\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = (InputStream) value;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write((value == null ? "" : (String) value).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void failStatus(HttpURLConnection conn, int code, AjaxCallBack<?> callBack) {
        String message;
        try {
            message = readString(conn.getErrorStream());
        } catch (IOException e) {
            message = "";
        }
        if (message.length() == 0) {
            try {
                message = conn.getResponseMessage();
            } catch (IOException e) {
                message = null;
            }
        }
        postFailure(callBack, new IOException("HTTP " + code), code, message);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void postSuccess(final AjaxCallBack callBack, final Object result) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private void postFailure(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo,
                             final String strMsg) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private void postLoading(final AjaxCallBack<?> callBack, final long count, final long current) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }
}
