/*
 * Robolectric tests of the smaller screens and the push receiver, whose callbacks are called
 * directly. They cover stored push messages, the bound device id, and notification clicks that
 * start a download or a page. They also cover feedback, settings and logout, and payment channel
 * choice with the result passed back.
 */
package com.welverel.tvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MiscTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh receiver.
     */
    private final MyPushReceiver push = new MyPushReceiver();

    @Test
    public void pushedMessagesListNewestFirstAndOpenUrl() {
        push.onNotificationArrived(app, "旧", "a", "{\"url\":\"http://x/1\"}");
        push.onNotificationArrived(app, "新", "b", "{\"url\":\"http://x/2\"}");
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = m.findViewById(R.id.message_lv);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新", ((TextView) first.findViewById(R.id.title_tv)).getText().toString());
        list.performItemClick(first, 1, 0);
        Intent web = nextStarted(m);
        assertEquals(WebActivity.class.getName() + "http://x/1",
                web.getComponent().getClassName() + web.getStringExtra("main_url"));
    }

    @Test
    public void bindStoresDeviceAndSendsItWhenLoggedIn() throws Exception {
        String uuid = login("138", "pw");
        // A bind with channel id c1 saves it as device_id and, since a user is logged in, sends it
        // on to the server.
        push.onBind(app, 0, null, null, "c1", null);
        assertEquals("c1", GlobalUtil.getFromShare(app, "device_id"));
        waitFor(() -> "c1".equals(server.user(uuid).getString("device_id")));
    }

    @Test
    public void clickedNotificationUpdatesOrOpensPage() {
        // Version 1.0.0 matches the app's own, so no download starts. 9.9 counts as newer and
        // starts DownLoadService with the package URL. push_type 1 opens the URL in WebActivity.
        push.onNotificationClicked(app, null, null, "{\"push_type\":0,\"version\":\"1.0.0\",\"url\":\"a.apk\"}");
        assertNull(shadowOf(app).getNextStartedService());
        push.onNotificationClicked(app, null, null, "{\"push_type\":0,\"version\":\"9.9\",\"url\":\"a.apk\"}");
        Intent down = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName() + "a.apk", down.getComponent().getClassName() + down.getStringExtra("url"));
        push.onNotificationClicked(app, null, null, "{\"push_type\":1,\"url\":\"p\"}");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName() + "p", web.getComponent().getClassName() + web.getStringExtra("main_url"));
    }

    @Test
    public void suggestionNeedsTextThenIsSent() throws Exception {
        login("138", "pw");
        SuggestActivity s = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        s.findViewById(R.id.submit_tv).performClick();
        // Empty content only gets a prompt toast; the server's first stored suggestion is the
        // later text.
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.content_et)).setText("很好");
        s.findViewById(R.id.submit_tv).performClick();
        waitFor(s::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("很好", server.suggestions.get(0));
    }

    @Test
    public void settingsShowVersionAndLogOut() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.version_tv)).getText().toString().contains("1.0.0"));
        // The logout button's visibility is set as the screen is built, so a second screen is
        // built after login.
        assertEquals(View.GONE, a.findViewById(R.id.logout_bt).getVisibility());
        login("138", "pw");
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.logout_bt).getVisibility());
        a.findViewById(R.id.logout_bt).performClick();
        // The joined string is empty only if both user_id and um read back as empty strings.
        assertEquals("", GlobalUtil.getFromShare(app, "user_id") + GlobalUtil.getFromShare(app, "um"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void payStartsPaymentAndPassesResultBack() throws Exception {
        login("138", "pw");
        PayChooseActivity pay = Robolectric.buildActivity(PayChooseActivity.class,
                new Intent().putExtra("order", "O42")).setup().get();
        RadioButton wx = pay.findViewById(R.id.pay_weixin_rb);
        RadioButton ali = pay.findViewById(R.id.pay_zhifubao_rb);
        ali.performClick();
        assertTrue(!wx.isChecked());
        wx.performClick();
        assertTrue(!ali.isChecked());
        Intent charge = null;
        // wx is selected for the first pass. The ali click at the end of each pass makes the
        // second pass pay through alipay, so the channels are checked in the listed order.
        for (String channel : new String[] {"wx", "alipay"}) {
            pay.findViewById(R.id.pay_bt).performClick();
            waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
            charge = shadowOf(pay).getNextStartedActivityForResult().intent;
            String json = charge.getComponent().getClassName() + charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
            assertTrue(json, json.startsWith("com.pingplusplus.android.PaymentActivity{") && json.contains("\"O42\"")
                    && json.contains("\"channel\":\"" + channel + "\""));
            ali.performClick();
        }
        // The result for the last payment intent is fed back; the chooser must finish with
        // RESULT_OK and pass pay_result on unchanged.
        shadowOf(pay).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertTrue(pay.isFinishing() && shadowOf(pay).getResultCode() == Activity.RESULT_OK);
        assertEquals("success", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
    }

    @Test
    public void wechatCallbackIsDeclaredAndCloses() throws Exception {
        // getActivityInfo throws NameNotFoundException when the activity is not declared in the
        // manifest, so the call itself is the check.
        app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
