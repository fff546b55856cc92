/*
 * Hosts an in-app page in the Tencent TBS WebView: it opens the "main_url" intent extra, tags
 * links to the shop host with the saved user id, and steers each link the page follows into a
 * login, payment, recharge, video or new-page flow. The link handler in setWebView updates the
 * shared url field, and that field drives the share button, the share target and reloads after
 * login. Login, payment and recharge screens report back through onActivityResult with request
 * codes 1, 2 and 3. Pull-to-refresh is switched on and off by two touch listeners so that it only
 * works while the page is scrolled to the top.
 */
package com.welverel.tvm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.welverel.tvm.util.BitmapUtil;
import com.welverel.tvm.util.GlobalUtil;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.InvocationTargetException;

public class WebActivity extends AppCompatActivity implements View.OnClickListener{

    private WebView webapp;
    /**
     * Current page address without the appended uuid; it is compared against new links, checked by
     * initView and used as the share target.
     */
    private String url;
    /**
     * Address this activity was started with, never reassigned; onActivityResult checks it for
     * "/recharge" and "account".
     */
    private String main_url;
    private TextView title_tv;
    private SwipeRefreshLayout srl;
    /**
     * Last page title from onReceivedTitle, used as the share text; it is null until a title
     * arrives.
     */
    private String title;
    private View progress_v;
    private View web_error_rl;
    private View share;
    /**
     * Order number taken from a needPay link; it stays null until one is followed, and the
     * order-success redirect depends on it.
     */
    private String order_id;
    private View.OnTouchListener srlTouchLis ,webTouchLis;   //设置touch监听
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        webapp = (WebView) findViewById(R.id.webapp);
        title_tv = (TextView) findViewById(R.id.title_tv);
        findViewById(R.id.close_tv).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.bt_refresh).setOnClickListener(this);
        srl = (SwipeRefreshLayout) findViewById(R.id.container);
        progress_v = findViewById(R.id.rl_progress);
        web_error_rl = findViewById(R.id.web_error_rl);

        share = findViewById(R.id.share_v);
        share.setOnClickListener(this);
        setWebView();
        // Keeping the raw address in url lets the handler's equality check match the link the page
        // requests later, which has no uuid.
        url = getIntent().getStringExtra("main_url");
        main_url = url;
        webapp.loadUrl(getUrl(main_url));
        webapp.requestFocus();

        // The two listeners hand touches back and forth: once the page is scrolled more than 1px
        // the refresh layout is disabled so drags scroll the page, and at the top it is re-enabled
        // so a drag pulls to refresh.
        srlTouchLis = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //当webview的滚动值不为0时，取消刷新的监听，让webview事件可以继续执行
                if (webapp.getWebScrollY() > 1) {
                    srl.setEnabled(false);
                    webapp.requestFocus();
                }
                return false;
            }
        };
        webTouchLis = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //当webview的滚动值为0时，将下拉刷新的touch监听事件放开
                if (webapp.getWebScrollY() <= 1)  {
                    srl.setEnabled(true);
                    srl.requestFocus();
                }
                return false;
            }
        };


        srl.setOnTouchListener(srlTouchLis);
        webapp.setOnTouchListener(webTouchLis);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once because loading is shown by progress_v, not by
                // the refresh indicator.
                webapp.reload();
                srl.setRefreshing(false);
            }
        });
        // Runs after url is set, because initView reads it.
        initView();
    }

    /**
     * The share button is shown only for addresses containing "app/info/"; the link handler calls
     * this again after each new page so the button follows the page.
     */
    private void initView(){
        if(url.contains("app/info/")){
            share.setVisibility(View.VISIBLE);
        }else{
            share.setVisibility(View.GONE);
        }
    }

    private void setWebView(){
        WebSettings webSettings = webapp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Appends " TVMAPP/" plus the app version to the default agent, so pages can tell they run
        // inside the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " TVMAPP/" + GlobalUtil.getPackageInfo(this).versionName);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        webapp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("override url: " + url);
                if (url.startsWith("http") && !url.equals(WebActivity.this.url)) {
                    // Login is opened with request code 1 and the current load is stopped;
                    // onActivityResult reloads url once a user id is saved.
                    if(url.contains("needLogin")){
                        Intent login = new Intent(WebActivity.this,LoginActivity.class);
                        startActivityForResult(login,1);
                        view.stopLoading();
                    }else if(url.contains("needPay")){
                        Intent pay = new Intent(WebActivity.this,PayChooseActivity.class);
                        // For a link like "a?needPay=1&main_orderid=42&x=1", the text after
                        // "main_orderid=" is "42&x=1", and cutting at "&" leaves "42".
                        String order = url.split("main_orderid=")[1];
                        order_id = order.split("&")[0];
                        pay.putExtra("order",order_id);

                        startActivityForResult(pay,2);
                    }else{
                        // Blog links open in a fresh WebActivity and this one finishes.
                        if(url.contains("topic/blog/")) {
                            Intent new_web = new Intent(WebActivity.this,WebActivity.class);
                            new_web.putExtra("main_url",url);
                            startActivity(new_web);
                            finish();
                        }else if(url.contains("recharge")){
                            Intent new_web = new Intent(WebActivity.this,WebActivity.class);
                            new_web.putExtra("main_url",url);
                            startActivityForResult(new_web,3);
                            return true;
                        }else if(url.contains(".mp3") || url.contains(".mp4")){
                            TbsVideo.openVideo(WebActivity.this,url);
                            return true;
                        }
                        // The raw link is stored before getUrl adds the uuid, so url keeps the
                        // address without uuid.
                        WebActivity.this.url = url;
                        initView();
                        url = getUrl(url);
                        Log.d("url",url);
                        view.loadUrl(url);
                    }
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // The error overlay stays visible until the refresh button hides it.
                web_error_rl.setVisibility(View.VISIBLE);
            }
        });

        //设置WebChromeClient类
        webapp.setWebChromeClient(new WebChromeClient() {
            //获取网站标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebActivity.this.title = title;
                super.onReceivedTitle(view,title);
                title_tv.setText(title);
            }

            //获取加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading view shows while progress is below 100 and hides when it reaches
                // 100.
                if(newProgress < 100){
                    progress_v.setVisibility(View.VISIBLE);
                }else{
                    progress_v.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Adds the saved user id as uuid only to shop-host links that are not .mp3 or .mp4, and leaves
     * the link unchanged when the id is empty. With id 7, "…/a?x=1" becomes "…/a?x=1&uuid=7" and
     * "…/a" becomes "…/a?uuid=7".
     */
    private String getUrl(String url){
        if(isShopUrl(url) && !(url.contains(".mp4") || url.contains(".mp3"))){
            String userId =  GlobalUtil.getFromShare(WebActivity.this,"user_id");
            if(!"".equals(userId)){
                if(url.contains("?")){
                    url += "&uuid=" + userId;
                }else{
                    url += "?uuid=" + userId;
                }
            }
        }
        return url;
    }

    /**
     * Both scheme and host are compared without case, and the scheme must be plain "http", so an
     * "https" link to the same host returns false and gets no uuid.
     */
    private boolean isShopUrl(String url){
        Uri uri = Uri.parse(url);
        return "http".equalsIgnoreCase(uri.getScheme())
                && "m.shop.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Builds a "javascript:" address that calls fun with each param in single quotes and loads it
     * into the page; for fun "f" and param "a" it loads "javascript:f('a')".
     */
    private void loadJSFun(String fun,String... param){
        String sh = "javascript:"+fun+"(";
        for (String s:param) {
            sh += ("'"+s+"'");
        }
        sh += ")";
        webapp.loadUrl(sh);
    }

    protected void onPause() {
        super.onPause();
        try {
            // WebView's onPause is found and called by reflection, and lookup or call failures are
            // only printed, so the activity keeps running either way.
            webapp.getClass().getMethod("onPause").invoke(webapp, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This is the reflective counterpart to the pause call above, with the same handling
            // of failures.
            webapp.getClass().getMethod("onResume").invoke(webapp, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                back();
                break;
            case R.id.close_tv:
                finish();
                break;
            case R.id.share_v:
                openShare();
                break;
            case R.id.bt_refresh:
                // The overlay is hidden before reloading; onReceivedError shows it again if the
                // reload also fails.
                web_error_rl.setVisibility(View.GONE);
                webapp.reload();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the back icon: go back in page history,
        // or close when there is none.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
        }
        return false;
    }

    private void back(){
        if(webapp.canGoBack()){
            webapp.goBack();
        }else{
            finish();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the static flag MainActivity.isOn is false, closing this page starts MainActivity.
        if(!MainActivity.isOn){
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);
        }
    }


    private void openShare(){
        // Turns off the share editor before the board opens; the board offers WeChat, WeChat
        // Moments and Sina.
        Config.OpenEditor = false;
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA
                };
        new ShareAction(WebActivity.this).setDisplayList(displaylist).setShareboardclickCallback(shareBoardlistener).open();
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null platform comes from a custom board button, identified here only by its
            // keyword.
            if(share_media==null){
                if(snsPlatform.mKeyword.equals("11")){

                    Toast.makeText(WebActivity.this,"add button success",Toast.LENGTH_LONG).show();
                }
            } else {

                // The shared item is the app icon, shrunk by BitmapUtil.small, with the page title
                // as text and the current url as the link.
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                bm = BitmapUtil.small(bm);
                UMImage image = new UMImage(WebActivity.this, bm);
                new ShareAction(WebActivity.this)
                        .setPlatform(share_media)
                        .withText(WebActivity.this.title)
                        .withMedia(image)
                        .withTargetUrl(url)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                Log.i("share_success",share_media.toString());
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                Log.e("share_error",share_media.toString()+" , " +throwable.getMessage());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                Log.d("share_cancel",share_media.toString());
                            }
                        })
                        .share();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes back from login: if a user id is now saved, the current page is reloaded
        // with the uuid appended, otherwise the page goes back or closes.
        if(requestCode == 1){
            String userId =  GlobalUtil.getFromShare(WebActivity.this,"user_id");
            if(!"".equals(userId)){
                webapp.loadUrl(getUrl(url));
            }else{
                back();
            }
        }else if(requestCode == 2){
            // Payment results are read only when the result is RESULT_OK, from the "pay_result"
            // extra.
            if(resultCode == RESULT_OK){
                Bundle bundle = data.getExtras();
                String result = bundle.getString("pay_result");
                if("success".equals(result)){
                    Toast.makeText(WebActivity.this,"支付成功",Toast.LENGTH_LONG).show();
                    // A page that started on a recharge address returns result 3 and closes, so
                    // the page that opened it handles code 3.
                    if(main_url.contains("/recharge") ){
                        WebActivity.this.setResult(3);
                        finish();
                    }else if(order_id != null) {
                        String redict_url = "http://m.shop.example/app/order/success?order_id=" + order_id;
                        Log.d("redict_url",redict_url);
                        Intent account = new Intent(WebActivity.this, WebActivity.class);
                        account.putExtra("main_url", redict_url);
                        startActivity(account);
                        finish();
                    }
                }else if("fail".equals(result)){
                    Toast.makeText(WebActivity.this,"支付失败",Toast.LENGTH_LONG).show();
                }else if("cancel".equals(result)){
                    Toast.makeText(WebActivity.this,"取消支付",Toast.LENGTH_LONG).show();
                }else if("invalid".equals(result)){
                    Toast.makeText(WebActivity.this,"取消支付",Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode == 3){
            // Recharge pages return with code 3, and the page reloads only when it started on an
            // account address; resultCode is not checked.
            if(main_url.contains("account")){
                webapp.reload();
            }
        }
    }

    public class JSObject{
        @JavascriptInterface
        public void setData(String type,String... values){

        }

        @JavascriptInterface
        public String getData(String type,String... values){
            return "";
        }

    }

}
