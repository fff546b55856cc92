/*
 * Lets the user edit their nickname and send it to the server. onCreate fills the field from the
 * "nickname" intent extra and wires the back and submit buttons to onClick. Submit checks the
 * text, then posts it through TokenUtil together with the user id kept in shared storage. On a
 * reply that parses, the raw JSON is stored under "um" and the screen closes with result code 1 so
 * the caller can react. The progress overlay is shown for the request and hidden in both
 * callbacks.
 */
package com.welverel.tvm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class ChangeNickActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText nickname_et;
    /**
     * Nickname as it was passed in, kept so submit can tell whether anything changed.
     */
    private String nickname;
    private View progress_v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick);

        nickname_et = (EditText) findViewById(R.id.nickname_et);
        progress_v = findViewById(R.id.rl_progress);

        nickname = getIntent().getStringExtra("nickname");
        nickname_et.setText(nickname);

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
                String nick = nickname_et.getText().toString();
                // Only this emptiness test uses the trimmed text. The untrimmed text is what gets
                // compared and sent, so " Tom" differs from "Tom" and is posted exactly as typed.
                if ("".equals(nick.trim())) {
                    Toast.makeText(this, "昵称为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An unchanged nickname closes the screen without a request and without setting a
                // result.
                if (nickname.equals(nick)) {
                    finish();
                    return;
                }

                String url = "http://m.server.example/user/putInfo";
                AjaxParams params = new AjaxParams();
                params.put("uuid", GlobalUtil.getFromShare(this, "user_id"));
                params.put("nickname", nick);

                progress_v.setVisibility(View.VISIBLE);

                TokenUtil.postRequest(this, url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String res) {
                        progress_v.setVisibility(View.GONE);

                        final UserModel um = JSON.parseObject(res, UserModel.class);
                        // A reply counts as success only if it parses to a UserModel with non-null
                        // data. The whole response string, not just the data part, is what gets
                        // saved.
                        if (um != null && um.getData() != null) {
                            HashMap<String, String> data = new HashMap<>();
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
                        // Error 700 shows the message text from the callback, 1001 shows nothing,
                        // and any other code shows a generic failure toast.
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
