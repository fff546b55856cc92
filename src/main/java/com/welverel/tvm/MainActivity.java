/*
 * Hosts a five-page ViewPager with four WebFragments on fixed site URLs and a UserFragment, plus
 * five text tabs whose color follows the selected page. Tab clicks and swipes both end in
 * changeSelect, which keeps tab index equal to page index. On create it sets the static isOn flag
 * that LoginActivity reads. If both a user id and a push device id are stored, it also reports the
 * device to the server. Back returns to page 0 first, then needs a second press within two seconds
 * to finish.
 */
package com.welverel.tvm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welverel.tvm.fragment.UserFragment;
import com.welverel.tvm.fragment.WebFragment;
import com.welverel.tvm.model.UserModel;
import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.util.TokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MainActivity extends AppCompatActivity implements OnFragmentInteraction{
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private int currIndex;
    /**
     * Tab views in page order; tab i stands for page i.
     */
    private ArrayList<View> views;
    /**
     * Static flag shared across screens; true from onCreate until onDestroy.
     */
    public static boolean isOn = false;
    /**
     * Time of the last back press on page 0; starting at 0 makes the first press always show the
     * hint.
     */
    private long mExitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before anything else so LoginActivity.onDestroy sees a live main screen.
        isOn = true;
        InitTextView();
        InitViewPager();
        initDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent calls are paired: onResume here, onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initDevice(){
        String userId = GlobalUtil.getFromShare(this,"user_id");
        String device = GlobalUtil.getFromShare(this, "device_id");
        // Both the push channel id saved by MyPushReceiver.onBind and the user id saved at login
        // must be non-empty. Device type "2" is sent as a fixed value.
        if(!"".equals(device) && !"".equals(userId)){
            String url = "http://m.service.example/user/putInfo";
            AjaxParams params = new AjaxParams();
            params.put("uuid", userId);
            params.put("device_type", "2");
            params.put("device_id", device);
            TokenUtil.postRequest(this, url, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String res) {
                    UserModel um = JSON.parseObject(res, UserModel.class);
                    if(um!=null && um.getData()!=null) {
                        HashMap<String, String> data = new HashMap<>();
                        // Only "um" is refreshed here, whereas MyPushReceiver also rewrites
                        // "user_id". Failures are ignored.
                        data.put("um", res);
                        GlobalUtil.saveShare(MainActivity.this, data);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                }
            });
        }
    }

    private void InitTextView() {
        views = new ArrayList<>();
        views.add(findViewById(R.id.tv_guid1));
        views.add(findViewById(R.id.tv_guid2));
        views.add(findViewById(R.id.tv_guid3));
        views.add(findViewById(R.id.tv_guid4));
        views.add(findViewById(R.id.tv_guid5));
        // Each listener captures its own index, so the order of the adds above must match the
        // fragmentList order.
        int size = views.size();
        for (int i = 0; i < size; i++) {
            views.get(i).setOnClickListener(new TxListener(i));
        }
    }

    /**
     * Recolors every tab: the matching index gets the highlight and all others turn gray. An index
     * outside 0–4 grays all five.
     */
    private void changeSelect(int index){
        int size = views.size();
        for (int i = 0; i < size; i++) {
            // The cast requires each tab view to be a TextView.
            TextView tv = (TextView)views.get(i);
            if(i == index){
                tv.setTextColor(Color.parseColor("#ff3838"));
            }else{
                tv.setTextColor(Color.parseColor("#b9b9b9"));
            }
        }
    }

    public class TxListener implements View.OnClickListener {
        private int index = 0;

        public TxListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
            changeSelect(index);
        }
    };

    public void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentList = new ArrayList<>();
        // The add order fixes the page indexes 0–4 that the tabs and the back handling rely on.
        fragmentList.add(WebFragment.newInstance("http://m.service.example/app/index"));
        fragmentList.add(WebFragment.newInstance("http://m.service.example/app/topic"));
        fragmentList.add(WebFragment.newInstance("http://m.service.example/app/teacher"));
        fragmentList.add(WebFragment.newInstance("http://m.service.example/app/plan/index"));
        fragmentList.add(new UserFragment());
        // The adapter hands out the prebuilt instances from fragmentList by position.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
        // The page listener is attached after this call, so no changeSelect runs for the initial
        // page.
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes recolor the tabs here; tab clicks reach this too and also call
                // changeSelect themselves.
                changeSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Changing the page fires onPageSelected, which updates the tab colors.
     */
    public void chooseItem(int index){
        mPager.setCurrentItem(index);
    }

    @Override
    public void interaction(Map<String, Object> data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mPager.getCurrentItem() != 0){
                mPager.setCurrentItem(0);
            }else{
                // For example, a first press at time t shows the hint and sets mExitTime to t. A
                // second press at t+1500 finishes, while one at t+2500 shows the hint again and
                // resets the timer.
                if(System.currentTimeMillis() - mExitTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                }else{
                    finish();
                }
            }
        }
        // Returns false for every key code, back included.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so a LoginActivity destroyed afterwards sees no live main screen.
        isOn = false;
        super.onDestroy();
    }
}
