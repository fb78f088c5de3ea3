/*
 * Holds form fields in a raw map that postForm reads as string key/value pairs.
 */
package com.ixbelia.eid.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数 对应于HTTP请求的"key=value"
 * 
 */
public class FormParams {
	private Map params = new HashMap();
	
	public Map getParams() {
		return params;
	}
}
