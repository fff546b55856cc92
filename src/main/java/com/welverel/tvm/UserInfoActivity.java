package com.welverel.tvm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welverel.tvm.model.UserModel;
import com.welverel.tvm.util.GlobalUtil;

import net.tsz.afinal.FinalBitmap;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView headpic_iv;
    private TextView nickname_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        headpic_iv = (ImageView) findViewById(R.id.headpic_iv);
        nickname_tv = (TextView) findViewById(R.id.nickname_tv);

        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.headpic_rl).setOnClickListener(this);
        findViewById(R.id.nickname_rl).setOnClickListener(this);
        findViewById(R.id.password_rl).setOnClickListener(this);

        initView();
    }

    private void initView() {
        UserModel um = JSON.parseObject(GlobalUtil.getFromShare(this, "um"), UserModel.class);
        if (um != null && um.getData() != null) {
            FinalBitmap.create(this).display(headpic_iv, um.getData().getHeadpic());
            nickname_tv.setText(um.getData().getNickname());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.headpic_rl:
                new AlertDialog.Builder(this)
                        .setTitle("更换头像")
                        .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent clip = new Intent(UserInfoActivity.this, ClipImageActivity.class);
                                clip.putExtra("type", which == 0 ? "picture" : "camera");
                                startActivityForResult(clip, 1);
                            }
                        })
                        .create().show();
                break;
            case R.id.nickname_rl:
                Intent nick = new Intent(this, ChangeNickActivity.class);
                nick.putExtra("nickname", nickname_tv.getText().toString());
                startActivityForResult(nick, 1);
                break;
            case R.id.password_rl:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1) {
            initView();
            setResult(1);
        }
    }
}
