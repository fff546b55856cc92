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

public class SuggestActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText content_et;
    private View progress_v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);

        content_et = (EditText) findViewById(R.id.content_et);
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
                String content = content_et.getText().toString();
                if ("".equals(content.trim())) {
                    Toast.makeText(this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
                    return;
                }

                String url = "http://m.service.example/user/suggest";
                AjaxParams params = new AjaxParams();
                params.put("uuid", GlobalUtil.getFromShare(this, "user_id"));
                params.put("content", content);

                progress_v.setVisibility(View.VISIBLE);

                TokenUtil.postRequest(this, url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String res) {
                        progress_v.setVisibility(View.GONE);

                        Toast.makeText(getBaseContext(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        progress_v.setVisibility(View.GONE);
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
