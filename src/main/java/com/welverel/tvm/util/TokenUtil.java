/*
 * Wraps each GET or POST in a token step: request first obtains an access token, either from the
 * ACache entry or from the server's client-credentials endpoint, then adds it to the params and
 * sends the call. Replies are parsed as BaseModel. A non-empty error field drops the cached token
 * so a later call fetches a new one. Code -1 and unparsable replies reach the caller's onFailure
 * with error number 700, and a failure to get a token reaches it with 1001.
 */
package com.welverel.tvm.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.welverel.tvm.model.BaseModel;
import com.welverel.tvm.model.Token;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TokenUtil {
	/**
	 * On success msg carries the access token itself; on failure it carries the error text.
	 */
	public interface CallBack {
		void result(boolean isSuccess, String msg);
	}

	/**
	 * 取缓存的access_token，没有时向服务器申请并缓存
	 */
	public static void requestToken(final Context context, final CallBack call) {
		FinalHttp finalHttp = new FinalHttp();
		final ACache cache = ACache.get(context);
		String access_token = cache.getAsString("access_token");
		// A missing or empty cached value forces a server request; otherwise the cached token is
		// handed back at once with no network call.
		if (access_token == null || "".equals(access_token)) {
			String token_url = GlobalConfig.BASE_URL
					+ "/oauth/access_token?grant_type=client_credentials&client_id=" + GlobalConfig.APP_ID
					+ "&client_secret=" + GlobalConfig.APP_SECRET;
			finalHttp.get( token_url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					Log.d("token", "token response received");
					Token token = GlobalUtil.parse(t, Token.class);
					if (token == null
							|| (token.getAccess_token() == null || "".equals(token
							.getAccess_token()))) {
						Toast.makeText(context, "请求验证失败", Toast.LENGTH_SHORT).show();
						call.result(false, "请求验证失败");
					} else {
						// Caches the token with a lifetime of expires_in minus 60, e.g. 7200
						// becomes 7140, so the cached copy lapses before the token itself.
						cache.put("access_token",
								token.getAccess_token(), (token.getExpires_in() - 60));
						call.result(true, token.getAccess_token());
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
					// A network failure reports the same message as a bad token reply, so the
					// callback cannot tell the two apart.
					call.result(false, "请求验证失败");
				}
			});
		} else {
			call.result(true, access_token);
		}

	}

	public static void getRequest(final Context context, final String url,
			final AjaxParams params, final AjaxCallBack<String> back) {
		request(context, "get", url, params, back);
	}

	public static void postRequest(final Context context, final String url,
			final AjaxParams params, final AjaxCallBack<String> back) {
		request(context, "post", url, params, back);
	}
	/**
	 * type must be exactly "get" or "post"; any other value still fetches a token but sends
	 * nothing and never calls back.
	 */
	public static void request(final Context context, final String type,final String url,
			final AjaxParams params, final AjaxCallBack<String> back) {
		requestToken(context, new CallBack() {
			@Override
			public void result(boolean isSuccess, String msg) {
				if (isSuccess) {
					final AjaxCallBack<String> handle = new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							BaseModel baseModel = GlobalUtil.parse(t, BaseModel.class);
							if(baseModel==null){
								back.onFailure(null, 700,"解析错误");
							}else{
								// A non-empty error is taken as a rejected token: clearing the
								// cache makes the next request fetch a new one, but this call is
								// not retried.
								if(baseModel.getError()!=null&&!baseModel.getError().equals("")){
									ACache.get(context).remove("access_token");
									back.onFailure(null, 700,"token错误，请重试");
									return;
								}
								// Code -1 sends the server's message to onFailure; any other code
								// passes the raw reply text to onSuccess.
								if (baseModel.getCode() == -1) {
									back.onFailure(null, 700, baseModel.getMessage());
								} else {
									back.onSuccess(t);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							back.onFailure(t, errorNo, strMsg);
						}
					};
					FinalHttp finalHttp = new FinalHttp();
					// This writes into the caller's AjaxParams, so params must not be null and
					// keeps the access_token entry afterwards.
					params.put("access_token", msg);
					if("post".equals(type)){
						finalHttp.post(url, params, handle);
					}else if("get".equals(type)){
						finalHttp.get(url, params, handle);
					}
				} else {
					back.onFailure(null, 1001, msg);
				}
			}
		});
	}
}
