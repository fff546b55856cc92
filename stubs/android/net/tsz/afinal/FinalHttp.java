// Stand-in for the afinal library (net.tsz.afinal): a small HTTP client on HttpURLConnection.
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

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, AjaxCallBack<? extends Object> callBack) {
        get(url, null, callBack);
    }

    public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        if (params != null) {
            url += (url.contains("?") ? "&" : "?") + params.getParamString();
        }
        start("GET", url, null, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        start("POST", url, params, null, callBack);
    }

    /** Writes the body to target, with onLoading(total, done) as it arrives; onSuccess gets the File. */
    public void download(String url, String target, AjaxCallBack<File> callBack) {
        start("GET", url, null, new File(target), callBack);
    }

    private void start(final String method, final String url, final AjaxParams body, final File target,
                       final AjaxCallBack callBack) {
        // A new thread is started for each request, where afinal runs requests on a shared,
        // fixed-size thread pool, so here nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        writeBody(conn, body);
                    }
                    final int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        fail(callBack, new IOException("HTTP " + code), code, conn.getResponseMessage());
                        return;
                    }
                    final long total = conn.getContentLength();
                    OutputStream out = target == null ? new ByteArrayOutputStream() : openFile(target);
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[8192];
                    long done = 0, shown = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // progress at most every 200 ms, so a large file doesn't flood the main thread
                        if (target != null && System.currentTimeMillis() - shown >= 200) {
                            shown = System.currentTimeMillis();
                            final long current = done;
                            post(new Runnable() {
                                public void run() {
                                    callBack.onLoading(total, current);
                                }
                            });
                        }
                    }
                    in.close();
                    out.close();
                    final Object result = target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : target;
                    post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, e, 0, e.getMessage());
                }
            }
        }).start();
    }

    private static OutputStream openFile(File target) throws IOException {
        target.getParentFile().mkdirs();
        return new FileOutputStream(target);
    }

    /** urlencoded, or multipart/form-data when a value is a stream (sent as a file field) */
    private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
        if (!params.hasStreams()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.getOutputStream().write(params.getParamString().getBytes("UTF-8"));
            return;
        }
        String boundary = "----FinalHttp" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
            if (entry.getValue() instanceof InputStream) {
                out.write((head + "; filename=\"" + entry.getKey() + ".jpg\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = (InputStream) entry.getValue();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } else {
                out.write((head + "\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private void fail(final AjaxCallBack callBack, final Throwable t, final int errorNo, final String strMsg) {
        post(new Runnable() {
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
