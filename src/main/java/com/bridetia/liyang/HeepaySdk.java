/*
 * Keeps the activity context and the caller's Lua callback id, then opens a Heepay plugin payment
 * with the given parameter string on the UI thread.
 */
package com.bridetia.liyang;

import android.app.Activity;
import android.content.Context;

import com.heepay.plugin.api.HeepayPlugin;

public class HeepaySdk {
	static public int luaCallBack = 0;
	static Context m_context = null;
	
	public static void init(Context context){
		m_context = context;
	}
	public static void startHeepayPay(final String param, int lua){
		luaCallBack = lua;
		((Activity)m_context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				HeepayPlugin.pay((Activity)m_context, param);
			}});
	}
	
}
