/*
 * Tests of TokenUtil.postRequest and the access token it keeps in ACache. post() blocks until
 * either callback fills its one-slot array, and a failure gives its error number as text.
 */
package com.welverel.tvm;

import static org.junit.Assert.*;

import com.welverel.tvm.util.*;
import net.tsz.afinal.http.*;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TokenUtilTest extends AppTest {
    private static final String OK = "{\"code\":0}", S = "/user/suggest";

    private static String post(String path) throws Exception {
        var p = new AjaxParams();
        p.put("content", "hi");
        var out = new String[1];
        TokenUtil.postRequest(RuntimeEnvironment.getApplication(), "http://m.server.example" + path, p, new AjaxCallBack<String>() {
            public void onSuccess(String t) { out[0] = t; }
            public void onFailure(Throwable t, int no, String m) { out[0] = "" + no; }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private static String token() {
        return ACache.get(RuntimeEnvironment.getApplication()).getAsString("access_token");
    }

    @Test
    public void tokenCacheExpiryAndFailures() throws Exception {
        // With a 61-second lifetime the first token is reused at once but replaced after 1.1 s, so
        // the cache keeps it for less than the server's lifetime.
        server.expiresIn = 61;
        assertEquals(OK, post(S));
        String first = token();
        post(S);
        assertEquals(first, token());
        Thread.sleep(1100);
        assertEquals(OK, post(S));
        assertNotEquals(first, token());
        server.revokeTokens();
        // A revoked token fails with 700 and is dropped from the cache; with no server the error
        // is 1001, plus a toast.
        assertEquals("700", post(S));
        assertNull(token());
        server.stop();
        assertEquals("1001", post(S));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unparsableAnswersFail() throws Exception {
        assertEquals("700", post("/download/tvm.apk"));
        ACache.get(RuntimeEnvironment.getApplication()).remove("access_token");
        answerAll("<html>", new CountDownLatch(0));
        assertEquals("1001", post(S));
    }
}
