package com.welverel.tvm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.HashMap;
import java.util.Map;

public class GlobalUtil {

	/**
	 * 本应用的包信息（versionName 等）
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析服务器的 JSON 回答，空的或不是 JSON 时为 null
	 */
	public static <T> T parse(String text, Class<T> clazz) {
		try {
			return JSON.parseObject(text, clazz);
		} catch (JSONException e) {
			Log.w("网络", "解析错误", e);
			return null;
		}
	}

	public static void saveShare(Context context, HashMap<String, String> data) {
		SharedPreferences.Editor editor = context.getSharedPreferences(GlobalConfig.SHARED_NAME, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.apply();
	}

	/**
	 * 取保存的值，没有时为 ""
	 */
	public static String getFromShare(Context context, String key) {
		return context.getSharedPreferences(GlobalConfig.SHARED_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
