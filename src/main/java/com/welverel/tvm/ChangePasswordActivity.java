/*
 * Lets the user change their password by entering the old one, a new one and a confirmation.
 * Submit validates the fields locally in a fixed order. It then posts the user id from shared
 * storage plus both passwords through TokenUtil, showing a progress overlay until either callback
 * fires. Any success reply closes the screen with a toast; the reply body is not read and no
 * result code is set.
 */
package com.welverel.tvm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.util.TokenUtil;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText old_password_et;
    private EditText new_password_et;
    private EditText confirm_password_et;
    private View progress_v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        old_password_et = (EditText) findViewById(R.id.old_password_et);
        new_password_et = (EditText) findViewById(R.id.new_password_et);
        confirm_password_et = (EditText) findViewById(R.id.confirm_password_et);
        progress_v = findViewById(R.id.rl_progress);


        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.submit_tv:
                String old_password = old_password_et.getText().toString();
                String new_password = new_password_et.getText().toString();
                String confirm_password = confirm_password_et.getText().toString();

                // Checks run in order: all three fields non-empty, then a new password of 6 to 20
                // characters, then a matching confirmation. The first failing check shows its
                // toast and stops. Fields are not trimmed, so a password made only of spaces
                // passes the empty test.
                if ("".equals(old_password) || "".equals(new_password) || "".equals(confirm_password)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();

                } else {
                    // Length is counted in UTF-16 chars: "abc12" (5) is rejected, while "abc123"
                    // (6) and any 20-char value pass. The old password has no length rule.
                    if (new_password.length() < 6 || new_password.length() > 20) {
                        Toast.makeText(getBaseContext(), "密码必须为6-20位", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The comparison is exact and case-sensitive, so "Abc123" and "abc123" do not
                    // match.
                    if (!new_password.equals(confirm_password)) {
                        Toast.makeText(this, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String url = "http://m.server.example/user/changePass";
                    AjaxParams params = new AjaxParams();
                    // The user id comes from shared storage rather than from this screen, so it
                    // must have been saved beforehand.
                    params.put("uuid", GlobalUtil.getFromShare(this, "user_id"));
                    params.put("oldPassword", old_password);
                    params.put("newPassword", new_password);

                    progress_v.setVisibility(View.VISIBLE);

                    TokenUtil.postRequest(this, url, params, new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String res) {
                            progress_v.setVisibility(View.GONE);

                            Toast.makeText(getBaseContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            progress_v.setVisibility(View.GONE);
                            // Error 700 shows the callback's message, 1001 stays silent, and any
                            // other code gets a generic failure toast.
                            if (errorNo == 700) {
                                Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_SHORT).show();
                            } else if (errorNo != 1001) {
                                Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }
                break;
        }
    }
}
