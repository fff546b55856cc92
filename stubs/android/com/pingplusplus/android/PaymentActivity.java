// Stand-in for the Ping++ payment SDK (com.pingplusplus.android): no payment service here, so it never
// pays: it answers "fail" at once and closes. It never answers "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra("pay_result", "fail")
                .putExtra("error_msg", "payment service not available"));
        finish();
    }
}
