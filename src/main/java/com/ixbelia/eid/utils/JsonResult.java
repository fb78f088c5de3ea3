/*
 * Wraps a response string from HttpClientUtil: a CustomHttpClient_error_ marker is kept as the
 * error code, and anything else is parsed with Typesafe Config, which accepts JSON.
 * isResultSuccess checks the result key and getString reads any key, returning an empty string
 * when the key is missing or parsing failed.
 */
package com.ixbelia.eid.utils;

import android.util.Log;

public class JsonResult {
	public final String TAG = this.getClass().getSimpleName();
	
	private com.typesafe.config.Config json;
	
	private String errorCode;

    /**
     * @param result :JSON字符串
     */
    public JsonResult(String result) {
		// A null result throws NullPointerException here.
		if (result.startsWith("CustomHttpClient_error_")) {
			errorCode = result;
		} else {
			try {
				// If parsing fails, json and errorCode both stay null, so hasError reports false
				// and every lookup returns the empty fallback.
				json = com.typesafe.config.ConfigFactory.parseString(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * 获取错误代码
     */
    public String getErrorCode() {
    	return errorCode;
    }
    
    /**
     * 是否有错误发生
     * 
     * @return true--有错误, false--无错误
     */
    public boolean hasError() {
    	if (getErrorCode() != null) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isResultSuccess() {
    	boolean isSuccess = false;
    	Log.d(TAG, getString("result") + " @@@@@@@@@ isResultSuccess");
    	if (hasError()) {
    		return isSuccess;
    	}
    	
		try {
			// Only the exact value Y counts as success; N, any other value or a missing key leaves
			// false.
			if ("Y".equals(json.getString("result"))) {
				isSuccess = true;
			} else if ("N".equals(json.getString("result"))) {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	return isSuccess;
    }
    
    /**
     * 取指定键的值，失败时返回空字符串
     */
    public String getString(String val) {
    	String result = "";
    	try {
    		result = json.getString(val);
    	} catch(Exception e) {
    	}
    	return result;
    }
}
