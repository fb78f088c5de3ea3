/*
 * Delivers a request result as a broadcast limited to this app. A RequestThread runs a GET, form
 * POST or JSON POST through HttpClientUtil and posts any non-empty result to a Handler bound to
 * the looper chosen at construction. dispatchMessage then sends an Intent whose action and extra
 * key are both the action string. stop switches the thread off, interrupts it and releases request
 * resources.
 */
package com.ixbelia.eid.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class ResultBroadcaster {
	private final String logTag = this.getClass().getSimpleName();
	private Context context;
	private String action;
	private Handler handler = null;
	private RequestThread requestThread;
	
	public ResultBroadcaster(Context context) {
		this.context = context;
		// The action and the extra key are the same string. For a context class MainActivity it is
		// "com.ixbelia.eid.utils.ResultBroadcaster.MainActivity", and receivers must register that
		// exact action.
		this.action = this.getClass().getName() + "." + context.getClass().getSimpleName(); 
		
		initHandler();
	}
	
	/**
	 * Prefers the constructing thread's looper so results come back on that thread, and falls back
	 * to the main looper when that thread has none.
	 */
	private void initHandler() {
		Looper looper = Looper.myLooper();
		if(looper != null) {
			handler = new ResultHandler(this, looper);
		}else{
			looper = Looper.getMainLooper();
			if(looper != null) {
				handler = new ResultHandler(this, looper);
			}else{
				handler = null;
				Log.e(logTag, "Can not create Handler!");
			}
		}
	}

    /**
     * Static, so it keeps no implicit reference to the outer instance; the owner is passed in
     * explicitly.
     */
    private static class ResultHandler extends Handler{
		private ResultBroadcaster owner = null;
		
		public ResultHandler(ResultBroadcaster owner, Looper looper) {
			super(looper);
			
			this.owner = owner;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(owner != null){
				// 消息交由调度过程处理
				owner.dispatchMessage(msg);
			}
		}
	}
    
    private void dispatchMessage(Message msg) {
		String result = null;
		Intent intent;
		
    	switch(msg.what) {
		// 0 is the only code RequestThread sends; other codes are ignored.
		case 0 :
			result = (String) msg.obj;
			Log.d(logTag, "processMsg : MSG_RESPONSE_CODE - result = " + result);
			
			intent = new Intent(action);
			intent.putExtra(action, result);
			// 只发给本应用
			intent.setPackage(context.getPackageName());
			
			context.sendBroadcast(intent);
			
			break;
		default :
			break;
		}
    }
	
	private class RequestThread extends Thread{
		private String url;
		private FormParams params;
		private String body;
		private boolean running;
		ResultBroadcaster owner = ResultBroadcaster.this;
		
		public void setRunning(boolean isOn) {
			running = isOn;
		}
		
		@Override
		public void run() {
			super.run();
			
			// running is checked once at the start, so clearing it afterwards does not stop a
			// request already under way.
			if(running) {				
		    	String result = "";

		    	// If both params and body are set, both POSTs go out and the JSON result
		    	// overwrites the form result.
		    	if(params != null) {
		    		try {
						result = HttpClientUtil.postForm(url, params);
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
		    	
		    	if(body != null) {
		    		result = HttpClientUtil.postJson(url, body);
		    	}

		    	if(params == null && body == null) {
					result = HttpClientUtil.get(url);
		    	}

		    	// Empty results, such as a 204 reply, produce no broadcast.
		    	if(!result.equals("")){
		    		Message msg = owner.handler.obtainMessage();
		    		msg.obj = result;
		    		msg.what = 0;
		    		
		    		owner.handler.sendMessage(msg);
				}
			}
		}
	}
	
	private void releaseResources() {
		RequestResources.release();
	}
	
	public void stop() {
		if(requestThread != null) {
			requestThread.setRunning(false);
			
			requestThread.interrupt();
			requestThread = null;
		}
		
		releaseResources();
	}
	
	public String getAction() {
		return action;
	}
}
