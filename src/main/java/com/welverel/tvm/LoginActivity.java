/*
 * Login screen that posts a phone number and password to the login endpoint. On a parsed user
 * payload it stores the user id and the raw response in shared storage, returns result 1 and
 * closes. Sign-up and password reset both open RegisteActivity with request code 1, differing only
 * in their "title" and "type" extras, and a result of 1 from there is passed on as this screen's
 * own success. When this screen is destroyed while MainActivity.isOn is false, it starts
 * MainActivity.
 */
package com.welverel.tvm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welverel.tvm.model.UserModel;
import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.util.TokenUtil;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private View mLoginFormView;
    private View mProgressView;
    private EditText mPhoneView;
    private EditText mPasswordView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhoneView = (EditText) findViewById(R.id.phone);
        mPasswordView = (EditText) findViewById(R.id.password);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.rl_progress);

        findViewById(R.id.sign_up).setOnClickListener(this);
        findViewById(R.id.sign_in).setOnClickListener(this);
        findViewById(R.id.forget_tv).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four clickable views and routes by view id.
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.forget_tv:
                Intent forget = new Intent(this, RegisteActivity.class);
                forget.putExtra("title", "重置密码");
                forget.putExtra("type", "reset");
                // Reset and register share request code 1, so a success from either flow is caught
                // by the same check in onActivityResult.
                startActivityForResult(forget, 1);
                break;
            case R.id.sign_up:
                Intent register = new Intent(this, RegisteActivity.class);
                register.putExtra("title", "注册");
                register.putExtra("type","register");
                startActivityForResult(register, 1);
                break;
            case R.id.sign_in:
                String phone = mPhoneView.getText().toString();
                String password = mPasswordView.getText().toString();
                // The blank check uses trimmed text, but the untrimmed text is what gets sent. For
                // example, " 138 " passes the check and is posted with its spaces.
                if("".equals(phone.trim())||"".equals(password.trim())){
                    Toast.makeText(getBaseContext(), "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    String login_url = "http://m.service.example/user/login";
                    AjaxParams params = new AjaxParams();
                    params.put("phone", phone);
                    params.put("password", password);
                    // The progress overlay is shown before the request, so each callback must hide
                    // it again.
                    mProgressView.setVisibility(View.VISIBLE);
                    TokenUtil.postRequest(this, login_url, params, new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String res) {
                            mProgressView.setVisibility(View.GONE);
                            // A null model or a model without data is reported as a parse failure,
                            // not as a login error.
                            UserModel um = JSON.parseObject(res, UserModel.class);
                            if(um!=null && um.getData()!=null) {
                                HashMap<String, String> data = new HashMap<>();
                                data.put("user_id", um.getData().getUuid());
                                // "um" holds the whole raw JSON reply; MainActivity and
                                // MyPushReceiver later overwrite this same key.
                                data.put("um", res);
                                GlobalUtil.saveShare(getBaseContext(), data);
                                // Result code 1 is the success signal, the same value this
                                // screen's own onActivityResult checks for.
                                setResult(1);
                                finish();
                            }else{
                                Toast.makeText(getBaseContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            mProgressView.setVisibility(View.GONE);
                            Log.w("网络请求", errorNo + " , " + strMsg);
                            // Error 700 shows the server's message text, 1001 shows nothing, and
                            // any other code shows a generic network-failure toast.
                            if(errorNo == 700){
                                Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_SHORT).show();
                            }else if(errorNo != 1001) {
                                Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1 on request 1 counts, so backing out of registration leaves the login
        // screen open.
        if(requestCode == 1 && resultCode == 1){
            setResult(1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isOn is set in MainActivity.onCreate and cleared in its onDestroy, so the main screen is
        // started only when no MainActivity has it set.
        if(!MainActivity.isOn) {
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);
        }
    }
}
