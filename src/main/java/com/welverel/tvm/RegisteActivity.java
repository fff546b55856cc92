package com.welverel.tvm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welverel.tvm.model.UserModel;
import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.util.TokenUtil;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册（type register）或重置密码（type reset）
 */
public class RegisteActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText phone_et;
    private EditText password_et;
    private View progress_v;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);

        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));
        type = getIntent().getStringExtra("type");
        phone_et = (EditText) findViewById(R.id.phone);
        password_et = (EditText) findViewById(R.id.password);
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
                String phone = phone_et.getText().toString();
                String password = password_et.getText().toString();
                if ("".equals(phone.trim()) || "".equals(password.trim())) {
                    Toast.makeText(this, "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    Toast.makeText(this, "密码必须为6-20位", Toast.LENGTH_SHORT).show();
                    return;
                }

                String url = "reset".equals(type) ? "http://m.service.example/user/resetPass"
                        : "http://m.service.example/user/register";
                AjaxParams params = new AjaxParams();
                params.put("phone", phone);
                params.put("password", password);

                progress_v.setVisibility(View.VISIBLE);

                TokenUtil.postRequest(this, url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String res) {
                        progress_v.setVisibility(View.GONE);

                        UserModel um = JSON.parseObject(res, UserModel.class);
                        if (um != null && um.getData() != null) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("user_id", um.getData().getUuid());
                            data.put("um", res);
                            GlobalUtil.saveShare(getBaseContext(), data);

                            setResult(1);
                            finish();
                        } else {
                            Toast.makeText(getBaseContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        progress_v.setVisibility(View.GONE);
                        Log.w("网络请求", errorNo + " , " + strMsg);
                        if (errorNo == 700) {
                            Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_SHORT).show();
                        } else if (errorNo != 1001) {
                            Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }
}
