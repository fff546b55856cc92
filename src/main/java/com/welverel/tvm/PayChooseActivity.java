/*
 * Lets the user pick the "wx" or "alipay" channel for the order id passed in the "order" extra. It
 * posts that choice with the stored user id to the pay endpoint, then hands the returned charge
 * object to PaymentActivity with request code 2. onCheckedChanged keeps the two radio buttons
 * mutually exclusive. The payment result code and intent are forwarded unchanged to this screen's
 * caller.
 */
package com.welverel.tvm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.util.TokenUtil;
import com.pingplusplus.android.PaymentActivity;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PayChooseActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RadioButton pay_weixin_rb;
    private RadioButton pay_zhifubao_rb;
    private View progress_v;
    /**
     * Order id from the launching intent; sent as main_orderid.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_choose);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.pay_bt).setOnClickListener(this);
        pay_weixin_rb = (RadioButton) findViewById(R.id.pay_weixin_rb);
        pay_zhifubao_rb = (RadioButton) findViewById(R.id.pay_zhifubao_rb);
        pay_weixin_rb.setOnCheckedChangeListener(this);
        pay_zhifubao_rb.setOnCheckedChangeListener(this);
        progress_v = findViewById(R.id.rl_progress);
        order_id = getIntent().getStringExtra("order");
        Log.d("order", order_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.pay_bt:
                // "wx" when the weixin button is checked; otherwise "alipay", including when
                // neither button is checked.
                getOrder(pay_weixin_rb.isChecked() ? "wx" : "alipay");
                break;
        }
    }

    private void getOrder(String channel){
        String url = "http://m.service.example/order/payOrder";
        AjaxParams params = new AjaxParams();
        params.put("main_orderid", order_id);
        params.put("pay_type", channel);
        String uuid = GlobalUtil.getFromShare(this, "user_id");
        params.put("uuid", uuid);
        // The overlay is shown here and hidden in both callbacks.
        progress_v.setVisibility(View.VISIBLE);
        Log.d("pay", "main_orderid=" + order_id + ";pay_type=" + channel + ";uuid=" + uuid);
        TokenUtil.postRequest(this, url, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String res) {
                progress_v.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(res);
                // Expects data.result in the reply and re-serializes it to text, because the
                // charge extra is passed as a JSON string.
                String data = jo.getJSONObject("data").getJSONObject("result").toJSONString();
                Intent pay = new Intent(PayChooseActivity.this, PaymentActivity.class);
                pay.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                startActivityForResult(pay, 2);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.w("网络请求", errorNo + " , " + strMsg);
                progress_v.setVisibility(View.GONE);
                // Same error mapping as login: 700 shows the server message, 1001 stays silent,
                // and any other code shows a generic toast.
                if(errorNo == 700){
                    Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_SHORT).show();
                }else if(errorNo != 1001) {
                    Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == pay_weixin_rb){
            // Checking weixin sets zhifubao to false, and unchecking it sets zhifubao to true. The
            // nested callback this fires then sets weixin to a value it already has, so the
            // back-and-forth stops.
            pay_zhifubao_rb.setChecked(isChecked?false:true);
        }else{
            pay_weixin_rb.setChecked(isChecked?false:true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only payment results are forwarded. The caller receives PaymentActivity's result code
        // and data as they are.
        if(requestCode == 2){
            setResult(resultCode, data);
            finish();
        }
    }
}
