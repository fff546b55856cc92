/*
 * Robolectric tests of MainActivity. They cover tab switching and label colours, and the back key
 * stepping to the first tab and then asking for a second press before finishing. They also cover
 * sending the stored device id for the user, the web tab's link routing and error panel, and the
 * user tab's rows before and after login. start() builds the activity and taps a tab, and end()
 * destroys whatever is still held in c.
 */
package com.welverel.tvm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;
import com.welverel.tvm.util.ACache;
import com.welverel.tvm.util.GlobalConfig;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class MainTest extends AppTest {
    static final String APP = "http://m.service.example/app/";
    /**
     * A test that destroys the activity itself sets this to null, so end() skips it.
     */
    ActivityController<MainActivity> c;
    MainActivity m;

    void start(int tab) {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        m = c.get();
        m.findViewById(tab).performClick();
    }

    @After
    public void end() {
        if (c != null) {
            c.destroy();
        }
    }

    int tab() {
        return ((ViewPager) m.findViewById(R.id.viewpager)).getCurrentItem();
    }

    int color(int id) {
        return ((TextView) m.findViewById(id)).getCurrentTextColor();
    }

    Intent opens(int row, Class<?> screen) {
        m.findViewById(row).performClick();
        Intent i = nextStarted(m);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void tabsBackAndDevice() throws Exception {
        String uuid = server.addUser("1", "1", "n");
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConfig.SHARED_NAME, Context.MODE_PRIVATE);
        p.edit().putString("user_id", uuid).putString("device_id", "d1").apply();
        start(R.id.tv_guid3);
        // A "um" value holding the uuid shows the user lookup has finished; by then the server
        // must also hold the device id d1 taken from the preferences.
        waitFor(() -> p.getString("um", "").contains(uuid));
        assertEquals("d1", server.user(uuid).getString("device_id"));
        assertEquals(2, tab());
        // The selected tab's label is red (0xffff3838) and the others stay grey (0xffb9b9b9).
        assertEquals(0xffff3838, color(R.id.tv_guid3));
        assertEquals(0xffb9b9b9, color(R.id.tv_guid1));
        // A null event is passed, so the back path must not read it. Back walks three steps: from
        // tab 2 to tab 0, then a toast asking for one more press, then finishing.
        Runnable back = () -> m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        back.run();
        assertEquals(0, tab());
        back.run();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        back.run();
        assertTrue(m.isFinishing());
    }

    @Test
    public void deviceAnswerAfterLeavingIsStored() throws Exception {
        login("1", "1");
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConfig.SHARED_NAME, Context.MODE_PRIVATE);
        p.edit().putString("device_id", "d1").apply();
        ACache.get(RuntimeEnvironment.getApplication()).put("access_token", "t", 600);
        String answer = "{\"code\":0,\"data\":{\"uuid\":\"u\",\"nickname\":\"新\",\"headpic\":\"\"}}";
        CountDownLatch release = new CountDownLatch(1);
        answerAll(answer, release);
        start(R.id.tv_guid5);
        // The activity is destroyed while the latch still holds the answer back; c is cleared so
        // end() does not destroy it a second time.
        c.pause().stop().destroy();
        c = null;
        release.countDown();
        waitFor(() -> answer.equals(p.getString("um", "")));
    }

    @Test
    public void webTabLinksAndErrors() {
        start(R.id.tv_guid1);
        WebView web = m.findViewById(R.id.webapp);
        assertEquals(APP + "index", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" TVMAPP/1.0.0"));
        WebViewClient wc = shadowOf(web).getWebViewClient();
        // Links are routed three ways. An app topic link switches to tab 1. An outside link goes
        // out as an intent with the URL as its data. Other app pages open WebActivity with the URL
        // in main_url.
        wc.shouldOverrideUrlLoading(web, APP + "topic");
        assertEquals(1, tab());
        String p = "https://partner.example/p/99201005";
        wc.shouldOverrideUrlLoading(web, p);
        assertEquals(p, nextStarted(m).getDataString());
        wc.shouldOverrideUrlLoading(web, APP + "n/1");
        assertEquals(APP + "n/1", nextStarted(m).getStringExtra("main_url"));
        View err = m.findViewById(R.id.web_error_rl);
        // A proxy answering false to every method makes isForMainFrame() false, so that error
        // leaves the panel hidden. The older callback with code -2 does show it, and refresh hides
        // it again.
        wc.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false), null);
        assertFalse(err.isShown());
        wc.onReceivedError(web, -2, "down", APP + "index");
        assertTrue(err.isShown());
        m.findViewById(R.id.bt_refresh).performClick();
        assertFalse(err.isShown());
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        assertTrue(!web.onTouchEvent(e) && web.onTouchEvent(e));
    }

    @Test
    public void userTabRows() {
        start(R.id.tv_guid5);
        // Logged out, the login prompt shows and yue_rl leads to LoginActivity. After login and a
        // pause/resume, the nickname shows and yue_rl opens the coupons page instead.
        assertTrue(m.findViewById(R.id.login_tv).isShown());
        opens(R.id.yue_rl, LoginActivity.class);
        opens(R.id.xinxi_rl, MessageActivity.class);
        opens(R.id.suggest_rl, SuggestActivity.class);
        opens(R.id.shezhi_rl, SettingActivity.class);
        login("1", "1");
        c.pause().resume();
        assertEquals("老王", ((TextView) m.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals(APP + "coupons", opens(R.id.yue_rl, WebActivity.class).getStringExtra("main_url"));
        opens(R.id.user_rl, UserInfoActivity.class);
    }
}
