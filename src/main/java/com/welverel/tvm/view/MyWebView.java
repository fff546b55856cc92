/*
 * A WebView that swallows a touch-down arriving under 300 ms after the previous one, so quick
 * repeated taps never reach the page; all other events go to normal WebView handling.
 */
package com.welverel.tvm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
    /**
     * Time of the last ACTION_DOWN in milliseconds; it starts at 0, so the first tap always
     * passes.
     */
    long last_time=0;
    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                System.out.println(d_time);
                // 两次按下间隔小于300ms时吞掉事件，屏蔽双击
                if (d_time < 300) {
                    // Updating here too means a run of fast taps is all dropped, e.g. downs at t,
                    // t+250 and t+500 drop the second and third.
                    last_time = current_time;
                    return true;
                }
                last_time = current_time;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
