/*
 * Shows the signed-in user's avatar and nickname, or a login prompt, from values kept in shared
 * storage through GlobalUtil, and sends taps on its rows to other screens. initView reads the
 * cached "user_id" and the "um" user JSON. When both are present it fills the header and, if a
 * "device_id" is also stored, posts the device to the server and replaces the cached "um" with the
 * reply. initView runs on create, on every resume and on every activity result, so the header
 * follows logins and logouts done on other screens. Most rows call isLogin first, which opens the
 * login screen instead of the target when no user id is stored.
 */
package com.welverel.tvm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welverel.tvm.LoginActivity;
import com.welverel.tvm.MessageActivity;
import com.welverel.tvm.OnFragmentInteraction;
import com.welverel.tvm.R;
import com.welverel.tvm.SettingActivity;
import com.welverel.tvm.SuggestActivity;
import com.welverel.tvm.UserInfoActivity;
import com.welverel.tvm.WebActivity;
import com.welverel.tvm.model.UserModel;
import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.util.TokenUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteraction} interface.
 */
public class UserFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is only non-null while the
     * fragment is attached.
     */
    private OnFragmentInteraction mListener;
    private ImageView headpic_iv;
    private TextView nickname_tv, login_tv;


    public UserFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View content = inflater.inflate(R.layout.fragment_user, container, false);
        // These views must be found before initView runs, because initView writes to all three.
        headpic_iv = (ImageView) content.findViewById(R.id.headpic_iv);
        nickname_tv = (TextView) content.findViewById(R.id.nickname_tv);
        login_tv = (TextView) content.findViewById(R.id.login_tv);

        // Fills the header straight away from cached values; onResume and onActivityResult run it
        // again later.
        initView();

        // Every row shares this fragment as its listener, and onClick tells them apart by view id.
        content.findViewById(R.id.user_rl).setOnClickListener(this);
        content.findViewById(R.id.yue_rl).setOnClickListener(this);
        content.findViewById(R.id.jinbi_rl).setOnClickListener(this);
        content.findViewById(R.id.xinxi_rl).setOnClickListener(this);
        content.findViewById(R.id.dingyue_rl).setOnClickListener(this);
        content.findViewById(R.id.dingdan_rl).setOnClickListener(this);
        content.findViewById(R.id.plans_rl).setOnClickListener(this);
        content.findViewById(R.id.shezhi_rl).setOnClickListener(this);
        content.findViewById(R.id.suggest_rl).setOnClickListener(this);
        return content;
    }

    private void initView() {
        String userId = GlobalUtil.getFromShare(getContext(), "user_id");
        String ures = GlobalUtil.getFromShare(getContext(), "um");
        Log.d("输出user", userId + " : " + ures);
        // The logged-in header is shown only when both the user id and the cached user JSON are
        // non-empty; otherwise the else branch shows the login prompt.
        if (!"".equals(userId) && !"".equals(ures)){
            // The cached JSON wraps the user in a data field, which getData unwraps.
            UserModel um = JSON.parseObject(ures, UserModel.class);
            UserModel.User user = um.getData();
            // FinalBitmap loads the head picture URL into the avatar view.
            FinalBitmap fb = FinalBitmap.create(getContext());
            fb.display(headpic_iv, user.getHeadpic());
            nickname_tv.setText(user.getNickname());
            login_tv.setVisibility(View.GONE);
            nickname_tv.setVisibility(View.VISIBLE);

            String device = GlobalUtil.getFromShare(getContext(), "device_id");
            // The device upload happens only when a device id has been saved; the header is filled
            // either way.
            if (!"".equals(device)){
                String url = "http://m.service.example/user/putInfo";
                AjaxParams params = new AjaxParams();
                params.put("uuid", userId);
                params.put("device_type", "2");
                params.put("device_id", device);

                // The application context is captured now because the callback may arrive after
                // the fragment has detached, when getContext() on the fragment would return null.
                final Context app = getContext().getApplicationContext();
                TokenUtil.postRequest(getContext(), url, params, new AjaxCallBack<String>() {

                    @Override
                    public void onSuccess(String res) {
                        UserModel um = JSON.parseObject(res, UserModel.class);
                        // Only a reply that parses and carries non-null data overwrites the cached
                        // "um", so the next initView shows the server's copy.
                        if (um!=null && um.getData()!=null){
                            HashMap<String, String> data = new HashMap<>();
                            data.put("um", res);
                            GlobalUtil.saveShare(app, data);
                        }
                    }


                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    }
                });
            }
        }else {
            // The logged-out branch resets the avatar to the app icon and swaps the nickname for
            // the login prompt.
            headpic_iv.setImageResource(R.mipmap.icon);
            login_tv.setVisibility(View.VISIBLE);
            nickname_tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteraction fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteraction) {
            mListener = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // The balance, coins, subscription, order and plan rows open WebActivity with a "main_url"
        // extra. Messages, suggestions and settings open without a login check.
        switch (v.getId()){
            case R.id.user_rl:
                if(isLogin()) {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    // This uses request code 1, as isLogin does; onActivityResult ignores the code
                    // and just refreshes the header.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.yue_rl:
                if(isLogin()) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("main_url", "http://m.service.example/app/coupons");
                    startActivity(intent);
                }
                break;
            case R.id.jinbi_rl:
                if(isLogin()) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("main_url", "http://m.service.example/app/account");
                    startActivity(intent);
                }
                break;
            case R.id.xinxi_rl:
                Intent xinxi = new Intent(getContext(), MessageActivity.class);
                startActivity(xinxi);
                break;
            case R.id.dingyue_rl:
                if(isLogin()) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("main_url", "http://m.service.example/app/topic/mylist");
                    startActivity(intent);
                }
                break;
            case R.id.dingdan_rl:
                if(isLogin()) {
                    Intent intent =  new Intent(getContext(), WebActivity.class);
                    intent.putExtra("main_url", "http://m.service.example/app/teacher/myQuestion");
                    startActivity(intent);
                }
                break;
            case R.id.plans_rl:
                if(isLogin()) {
                    Intent intent =  new Intent(getContext(), WebActivity.class);
                    intent.putExtra("main_url", "http://m.service.example/app/plan/mine");
                    startActivity(intent);
                }
                break;
            case R.id.suggest_rl:
                Intent suggest = new Intent(getContext(), SuggestActivity.class);
                startActivity(suggest);
                break;
            case R.id.shezhi_rl:
                Intent intent =  new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
            default:break;
        }
    }

    /**
     * Returns true when a user id is stored. Otherwise it starts LoginActivity for a result and
     * returns false, so the caller opens nothing; when login returns, onActivityResult runs
     * initView.
     */
    private boolean isLogin(){
        String userId = GlobalUtil.getFromShare(getContext(), "user_id");
        if ("".equals(userId)){
            Intent intent = new Intent(this.getContext(), LoginActivity.class);
            startActivityForResult(intent, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header each time the fragment becomes visible again, for example after
        // settings or a logout.
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("result", "监听到返回");
        initView();
    }
}
