package com.welverel.tvm;

import static com.welverel.tvm.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.*;
import com.welverel.tvm.util.GlobalConfig;
import com.welverel.tvm.util.GlobalUtil;
import java.io.*;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class AccountTest extends AppTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    private static void submit(Activity a, int button, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            ((EditText) a.findViewById((Integer) kv[i])).setText((String) kv[i + 1]);
        ShadowToast.reset();
        a.findViewById(button).performClick();
    }

    private static void says(String t, Activity a, int button, Object... kv) throws Exception {
        submit(a, button, kv);
        waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void done(Activity a, int button, Object... kv) throws Exception {
        submit(a, button, kv);
        waitFor(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultCode());
    }

    private static String opened(Activity a, String x) {
        Intent i = nextStarted(a);
        return i.getComponent().getShortClassName() + ":" + i.getStringExtra(x);
    }

    private String sh(String key) {
        return GlobalUtil.getFromShare(ctx, key);
    }

    private <T extends Activity> T start(Class<T> c, String... kv) {
        Intent in = new Intent(ctx, c);
        for (int i = 0; i < kv.length; i += 2)
            in.putExtra(kv[i], kv[i + 1]);
        return Robolectric.buildActivity(c, in).setup().get();
    }

    @Test
    public void registerResetThenLogin() throws Exception {
        var r = start(RegisteActivity.class, "title", "注册", "type", "register");
        assertEquals("注册", r.<TextView>findViewById(title_tv).getText());
        for (String bad : new String[] {"1", "x".repeat(21)})
            says("密码必须为6-20位", r, submit_tv, phone, "1", password, bad);
        done(r, submit_tv, password, "123456");
        String uuid = sh("user_id");
        assertTrue(sh("um").contains(uuid));
        done(start(RegisteActivity.class, "type", "reset"), submit_tv, phone, "1", password, "654321");
        ctx.getSharedPreferences(GlobalConfig.SHARED_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        var c = Robolectric.buildActivity(LoginActivity.class).setup();
        var l = c.get();
        says("手机号或密码不能为空", l, sign_in, phone, "1");
        submit(l, sign_up);
        assertEquals(".RegisteActivity:register", opened(l, "type"));
        submit(l, forget_tv);
        assertEquals(".RegisteActivity:reset", opened(l, "type"));
        says("密码错误", l, sign_in, password, "123456");
        answerAll("{\"code\":0}", new CountDownLatch(0));
        says("数据解析失败", l, sign_in, password, "654321");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        done(l, sign_in, password, "654321");
        assertEquals(uuid, sh("user_id"));
        assertTrue(sh("um").contains(uuid));
        MainActivity.isOn = false;
        c.destroy();
        assertEquals(".MainActivity:null", opened(l, ""));
    }

    @Test
    public void userInfoOpensEditorsAndRefreshes() throws Exception {
        login("2", "a");
        var a = start(UserInfoActivity.class);
        TextView nick = a.findViewById(nickname_tv);
        assertEquals("老王", nick.getText());
        submit(a, nickname_rl);
        assertEquals(".ChangeNickActivity:老王", opened(a, "nickname"));
        submit(a, headpic_rl);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent clip = shadowOf(a).peekNextStartedActivity();
        assertEquals(".ClipImageActivity:picture", opened(a, "type"));
        nick.setText("");
        shadowOf(a).receiveResult(clip, 1, null);
        assertEquals("老王", nick.getText());
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void changeNickname() throws Exception {
        String uuid = login("3", "a");
        var a = start(ChangeNickActivity.class, "nickname", "老王");
        says("昵称为空", a, submit_tv, nickname_et, " ");
        submit(a, submit_tv, nickname_et, "老王");
        assertTrue(a.isFinishing());
        done(start(ChangeNickActivity.class, "nickname", "老王"), submit_tv, nickname_et, "小李");
        assertEquals("小李", server.user(uuid).get("nickname"));
        assertTrue(sh("um").contains("小李"));
    }

    @Test
    public void changePassword() throws Exception {
        login("4", "a");
        var a = start(ChangePasswordActivity.class);
        for (String s : new String[] {"a,,,密码不能为空", "a,1,1,密码必须为6-20位", "a,654321,x,新密码和确认密码不一致",
                "b,654321,654321,原密码错误", "a,654321,654321,修改密码成功"}) {
            String[] c = s.split(",");
            says(c[3], a, submit_tv, old_password_et, c[0], new_password_et, c[1], confirm_password_et, c[2]);
        }
        done(start(LoginActivity.class), sign_in, phone, "4", password, "654321");
    }

    @Test
    public void clipAndUploadHeadpic() throws Exception {
        String uuid = login("5", "a");
        var a = start(ClipImageActivity.class, "type", "picture");
        var pick = nextStarted(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        var uri = android.net.Uri.parse("content://x");
        var png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, -1, new Intent().setData(uri));
        done(a, submit_tv);
        String pic = server.user(uuid).getString("headpic");
        assertEquals(0xFF, new URL(pic).openStream().read());
        assertTrue(sh("um").contains(pic));
    }
}
