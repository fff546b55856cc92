/*
 * Hosts a WebView that loads the URL given to newInstance, with pull-to-refresh, a progress
 * overlay and an error panel with a retry button. setWebView turns on JavaScript, adds an app tag
 * with the version name to the user agent, and registers JSObject under the name
 * "JavaScriptInterface". Link taps to any URL other than the start URL are intercepted. Two fixed
 * URLs switch MainActivity's tab, one opens in an external viewer, and the rest open in a new
 * WebActivity. The host must implement OnFragmentInteraction, and must be MainActivity for the
 * tab-switching links, because the client casts getActivity().
 */
package com.welverel.tvm.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welverel.tvm.MainActivity;
import com.welverel.tvm.OnFragmentInteraction;
import com.welverel.tvm.R;
import com.welverel.tvm.WebActivity;
import com.welverel.tvm.util.GlobalUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class WebFragment extends Fragment {
    /**
     * Key for the start URL in the arguments bundle; it matches the extra name WebActivity
     * receives below.
     */
    private static final String MAIN_URL = "main_url";
    private String main_url;

    private OnFragmentInteraction mListener;
    private WebView webapp;
    private SwipeRefreshLayout srl;
    private View progress_v;
    private View web_error_rl;

    public WebFragment() {
        // Required empty public constructor
    }
    /**
     * Passing the URL through arguments keeps it across fragment re-creation, and onCreate reads
     * it back.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(MAIN_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was made without arguments, main_url stays null.
        if (getArguments() != null) {
            main_url = getArguments().getString(MAIN_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View content = inflater.inflate(R.layout.fragment_web, container, false);
        webapp = (WebView) content.findViewById(R.id.webapp);
        // Settings and clients are applied before the first load, so the first page already has
        // JavaScript, the custom user agent and link interception.
        setWebView();
        webapp.loadUrl(main_url);

        srl = (SwipeRefreshLayout) content.findViewById(R.id.container);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webapp.reload();
                // The swipe spinner is hidden at once; loading progress is shown by the progress
                // overlay instead.
                srl.setRefreshing(false);
            }
        });

        progress_v = content.findViewById(R.id.rl_progress);

        web_error_rl = content.findViewById(R.id.web_error_rl);
        content.findViewById(R.id.bt_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error panel is hidden before reloading; onReceivedError shows it again if
                // the reload also fails.
                web_error_rl.setVisibility(View.GONE);
                webapp.reload();
            }
        });

        return content;
    }

    private void setWebView() {
        WebSettings settings = webapp.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // For example, with versionName 1.2 the agent becomes the default string followed by "
        // TVMAPP/1.2".
        settings.setUserAgentString(settings.getUserAgentString() + " TVMAPP/" + GlobalUtil.getPackageInfo(getContext()).versionName);
        // 添加js接口
        webapp.addJavascriptInterface(new JSObject(), "JavaScriptInterface");

        webapp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only an exact match of the start URL loads inside this WebView; super returns
                // false, which lets the WebView load it.
                if (url.equals(main_url)){
                    return super.shouldOverrideUrlLoading(view, url);
                }else if (url.equals("http://m.service.example/app/topic")){
                    ((MainActivity) getActivity()).chooseItem(1);
                }else if (url.equals("http://m.service.example/app/teacher")){
                    ((MainActivity) getActivity()).chooseItem(2);
                }else if (url.equals("https://partner.example/p/99201005")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("main_url", url);
                    startActivity(intent);
                }
                // Returning true stops the WebView from loading any URL handled by the branches
                // above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error panel covers the page until the retry button hides it.
                web_error_rl.setVisibility(View.VISIBLE);
            }
        });
        webapp.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay stays visible while progress is below 100 and is hidden once the
                // page reports 100.
                if (newProgress < 100){
                    progress_v.setVisibility(View.VISIBLE);
                }else {
                    progress_v.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 执行js函数
     */
    private void loadJSFun(String fun, String ... args){
        // Builds a javascript: URL that calls fun with each arg quoted. Only the first arg follows
        // "(" directly; each later one gets a comma. For example, fun "show" with args "a" and "b"
        // gives "javascript:show('a','b')", and with no args gives "javascript:show()".
        String url = "javascript:"+fun+"(";
        for (String arg:args) {
            url += (url.endsWith("(") ? "" : ",") + "'" + arg + "'"; //arg为字符串其他类型参数的话可不用引号
        }
        url += ")";
        webapp.loadUrl(url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteraction fails with a RuntimeException on
        // attach.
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

    // 定义JS需要调用的方法
    // 被JS调用的方法必须加入@JavascriptInterface注解
    public class JSObject {

        @JavascriptInterface
        public void setData(String type, String... str) {

        }

        @JavascriptInterface
        public String getData(String type, String... str){
            return "";
        }
    }


}
