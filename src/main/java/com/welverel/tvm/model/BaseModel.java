package com.welverel.tvm.model;

/**
 * 
 * @desc 接口返回的公共部分
 */

public class BaseModel {
	private int code;
	private String message;
	private String error;// token 无效时服务器返回
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
}
