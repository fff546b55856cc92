/*
 * Robolectric tests of WebActivity. open() starts it on a URL and feeds a title to its chrome
 * client. go() passes a link to its page client and returns the intent it started. pay() hands
 * back a payment result and returns the latest toast.
 */
package com.welverel.tvm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class WebActivityTest extends AppTest {
    static final String SHOP = "http://m.shop.example/app/order/", INFO = "http://m.service.example/app/info/5",
            PAY = SHOP + "needPay?main_orderid=42&x=1", LOGIN = SHOP + "needLogin";
    WebActivity a;
    WebView in;

    void open(String url, String title) {
        a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("main_url", url)).setup().get();
        in = (WebView) ((ViewGroup) a.findViewById(R.id.webapp)).getChildAt(0);
        shadowOf(in).getWebChromeClient().onReceivedTitle(in, title);
    }

    Intent go(String url, Class<?> screen) {
        shadowOf(in).getWebViewClient().shouldOverrideUrlLoading(in, url);
        Intent i = nextStarted(a);
        if (screen != null) assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    String pay(Intent i, String r) {
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("pay_result", r));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pageTitleAndLinks() {
        String uuid = login("1", "1");
        open(SHOP, "订单");
        // The logged-in uuid is appended as the uuid query parameter.
        assertEquals(SHOP + "?uuid=" + uuid, shadowOf(in).getLastLoadedUrl());
        assertEquals("订单", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        View share = a.findViewById(R.id.share_v);
        assertFalse(share.isShown());
        go(LOGIN, LoginActivity.class);
        // main_orderid=42 in the payment link becomes the order extra.
        assertEquals("42", go(PAY, PayChooseActivity.class).getStringExtra("order"));
        go(SHOP + "recharge", WebActivity.class);
        // The recharge page is started for a result with request code 3.
        assertEquals(3, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertEquals(SHOP + "v.mp4", go(SHOP + "v.mp4", null).getDataString());
        // The info page loads in place rather than opening a new screen, and the share button then
        // shows.
        go(INFO, null);
        assertEquals(INFO, shadowOf(in).getLastLoadedUrl());
        assertTrue(share.isShown());
        go(SHOP + "topic/blog/3", WebActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void payAndLoginResults() {
        open(SHOP, "");
        Intent pay = go(PAY, null);
        assertEquals("支付失败", pay(pay, "fail"));
        assertEquals("取消支付", pay(pay, "cancel"));
        pay(pay, "success");
        // fail and cancel only toast. success opens the success page for order 42 and finishes
        // this screen. A canceled login below finishes it too.
        assertEquals(SHOP + "success?order_id=42", nextStarted(a).getStringExtra("main_url"));
        assertTrue(a.isFinishing());
        open(SHOP, "");
        shadowOf(a).receiveResult(go(LOGIN, null), Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareAndClose() {
        open(INFO, "资讯");
        a.findViewById(R.id.share_v).performClick();
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Tapping the first share target sends the title as subject, the page URL as text and a
        // bitmap.
        l.performItemClick(l.getChildAt(0), 0, 0);
        Intent send = nextStarted(a);
        assertEquals("资讯", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(INFO, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getParcelableExtra("image") instanceof Bitmap);
        a.findViewById(R.id.close_tv).performClick();
        assertTrue(a.isFinishing());
    }
}
