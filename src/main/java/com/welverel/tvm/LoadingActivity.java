/*
 * Splash screen that checks a version JSON on the server and then opens MainActivity. If the
 * server's Android version differs from the installed versionName, a dialog offers to update,
 * which starts DownLoadService with the APK url, or to cancel. Otherwise, or on a network failure,
 * it proceeds directly. Proceeding runs showRun on a new thread, which sleeps for the delay and
 * then sends message 1 to mHideHandler. The handler starts MainActivity and finishes the splash on
 * the main thread.
 */
package com.welverel.tvm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.welverel.tvm.model.UpdateModel;
import com.welverel.tvm.util.GlobalUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class LoadingActivity extends AppCompatActivity {


    /**
     * Delay before leaving the splash: 3000 ms when no dialog appears, set to 1000 ms once a
     * dialog button is pressed. Because the field is static, the new value stays for later
     * instances in the same process.
     */
    private static int AUTO_HIDE_DELAY_MILLIS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        FinalHttp fh = new FinalHttp();
        String url = "http://m.server.example/download/version.json";
        Log.w("网络", url);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String res) {

                UpdateModel um = GlobalUtil.parse(res, UpdateModel.class);

                // Any differing string triggers the prompt, not only a newer one; "1.2" against an
                // installed "1.3" also prompts. A finishing activity or a missing version skips
                // the dialog.
                if (!isFinishing() && um != null && um.getAndroid_version() != null
                        && !um.getAndroid_version().equals(GlobalUtil.getPackageInfo(LoadingActivity.this).versionName)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            LoadingActivity.this);
                    String s ;
                    if (TextUtils.isEmpty(um.getAndroid_message())) {
                        s ="";
                    } else {
                        s = um.getAndroid_message();
                    }

                    // The literal text "null" is treated the same as having no message.
                    builder.setMessage("发现新版本,现在更新吗？\n" + (s.equals("null") ? "" :s))
                            .setTitle("温馨提示")
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(LoadingActivity.this,DownLoadService.class);
                                    intent.putExtra("url",um.getApk());
                                    startService(intent);

                                    // The delay is set before the thread starts, so showRun reads
                                    // the shorter value.
                                    AUTO_HIDE_DELAY_MILLIS = 1000;
                                    new Thread(showRun).start();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    AUTO_HIDE_DELAY_MILLIS = 1000;
                                    new Thread(showRun).start();
                                }
                            })
                            .create().show();
                } else {
                    new Thread(showRun).start();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.w("网络", errorNo + " : " + strMsg);
                new Thread(showRun).start();
            }
        });

    }

    /**
     * The handler is created on the main thread without an explicit Looper, so it binds to the
     * main looper and handleMessage runs on the UI thread, where startActivity is called.
     */
    private final Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The isFinishing check stops a late message from starting MainActivity after the
            // splash has already been closed.
            if (msg.what == 1 && !isFinishing()) {
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    private final Runnable showRun = new Runnable() {
        @Override
        public void run() {
            try {
                // The sleep runs off the main thread so the UI stays responsive. An interrupt only
                // cuts the wait short; the message is still sent.
                Thread.sleep(AUTO_HIDE_DELAY_MILLIS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHideHandler.sendEmptyMessage(1);

        }
    };


}
