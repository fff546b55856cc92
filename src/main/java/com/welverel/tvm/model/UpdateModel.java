/*
 * Holds the result of an upgrade check: a version string, the package download link and the
 * upgrade message, each read and written through plain getters and setters.
 */
package com.welverel.tvm.model;

/**
 * 
 * @desc 升级
 */

public class UpdateModel {

	/**
	 *      	 "android_version":"1.0.0",-- 是否有更新，android_version > 当前版本  表示有新版本
	 *    	 "apk":"http://xxxxxxxxxx.apk",
	 *    	 "android_message":[升级信息]"升级信息"
	 */
	private String android_version;//android版本号
	private String apk;//apk下载地址
	private String android_message;// 升级信息
	/**
	 * The version is kept as a plain string, so any comparison with the installed version is left
	 * to the caller.
	 */
	public String getAndroid_version() {
		return android_version;
	}
	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}
	public String getApk() {
		return apk;
	}
	public void setApk(String apk) {
		this.apk = apk;
	}
	public String getAndroid_message() {
		return android_message;
	}
	public void setAndroid_message(String android_message) {
		this.android_message = android_message;
	}
	
	
}
