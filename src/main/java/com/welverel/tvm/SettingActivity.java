package com.welverel.tvm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welverel.tvm.util.GlobalUtil;

import java.util.HashMap;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ((TextView) findViewById(R.id.version_tv)).setText("当前版本 " + GlobalUtil.getPackageInfo(this).versionName);
        View logout = findViewById(R.id.logout_bt);
        logout.setVisibility("".equals(GlobalUtil.getFromShare(this, "user_id")) ? View.GONE : View.VISIBLE);

        findViewById(R.id.back_iv).setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.logout_bt:
                HashMap<String, String> data = new HashMap<>();
                data.put("user_id", "");
                data.put("um", "");
                GlobalUtil.saveShare(this, data);
                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
