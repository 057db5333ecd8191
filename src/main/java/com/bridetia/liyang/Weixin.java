/*
 * Static bridge between Lua game scripts and the WeChat SDK client held in AppActivity.api,
 * covering login, webpage, image and text shares, profile jumps and payment requests. init must
 * run first with a context that also implements Cocos2dxHelperListener, because image loading
 * reads its assets and the result callbacks cast it to post work to the GL thread. Each Lua-facing
 * entry point stores its Lua function handle in the shared static luaCallBack, checks that WeChat
 * is installed, builds a request and sends it. Share methods answer "0" right after sending, or
 * "no" when WeChat is missing. Login answers later through getCode, which calls the handle on the
 * GL thread and then releases it.
 */
package com.bridetia.liyang;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class Weixin {

	/**
	 * Set by init and read by getImageFromAssetsFile, getCode and onShareResponse, so it must be
	 * non-null and a Cocos2dxHelperListener before any of those run.
	 */
	static Context m_context = null;
	/**
	 * Lua function handle from Cocos2dxLuaJavaBridge; each entry point overwrites it, so a second
	 * call made before the first one answers redirects the answer to the newer handle.
	 */
	public static int luaCallBack = 0;
	public static void init(Context context) {
		m_context = context;
	}
	public static void weixinLogin(String str, int function)
	{
		// Stored before the install check so that the "no" reply from getCode reaches this caller.
		luaCallBack = function;
		if (AppActivity.api.isWXAppInstalled()) {
			Log.i("gamedev", "weixinLogin----------------------------------------------------------------------" + function);
			final SendAuth.Req req = new SendAuth.Req();
	        req.scope = "snsapi_userinfo";
	        req.state = "gamedev_gamedemo";
	        // Nothing is reported to Lua on this path; the stored handle waits until getCode is
	        // called.
	        AppActivity.api.sendReq(req);
		}
		else
		{
			// getCode both delivers "no" and releases the handle, so luaCallBack must not be
			// called again afterwards.
			getCode("no");
		}
	}
	
	/**
	 * @param str  = 0好友      1 朋友圈
	 * @param img  需要分享的缩略图路径
	 */
	public static void weixinFenXiangNew(String str,final String url,final String title,final String description, String img,int function)
	{
		luaCallBack = function;
		if (AppActivity.api.isWXAppInstalled()) {

			final WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			// Wrapping the webpage object makes the shared item open url; title and description
			// are shown with it.
			final WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			// The thumbnail is always 120x120, whatever the source aspect ratio. An image that
			// cannot be loaded leaves the page without a thumbnail.
			Bitmap bmp = Weixin.getImageFromAssetsFile(img);
			if (bmp != null) {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			}

			final SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Only the string "1" selects WXSceneTimeline; "0" or any other value selects
			// WXSceneSession, and a null str throws NullPointerException.
			req.scene =  str.equals("1")?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			// The boolean from sendReq is only logged; Lua receives "0" whether or not the SDK
			// accepted the request.
			boolean b = AppActivity.api.sendReq(req);
			// Called on the current thread without runOnGLThread, and the handle is not released
			// here, unlike in getCode and onShareResponse.
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "0");
			Log.i("gamedev", "isWXAppInstalled---------------------------------------"+function+"-----"+b);
		}
		else
		{
			Log.i("gamedev", " not isWXAppInstalled----------------------------------------------------------------------"+function);
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "no");
		}
	}

	/**
	 * @param str  = 0好友      1 朋友圈
	 * @param img  需要分享的图片路径
	 * @param width  需要分享的图片缩放后的宽度
	 */
	public static void weixinFenXiangImage(String str,String img,int width,int function)
	{
		luaCallBack = function;
		if (AppActivity.api.isWXAppInstalled()) {
			Bitmap bmp = Weixin.getImageFromAssetsFile(img);
			// An image that cannot be loaded fails the share.
			if (bmp == null) {
				// onShareResponse posts the empty string to Lua on the GL thread and releases the
				// handle; returning here skips sendReq entirely.
				onShareResponse("");
				return;
			}
			
			// 初始化一个WXImageObject对象
			WXImageObject imgObj = new WXImageObject(bmp);
			// 初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;	 
			
			
			// 设置缩略图，按原图宽高比缩放
	        float w = bmp.getWidth();
	        // w is a float, so the division keeps its fraction and the thumbnail keeps the source
	        // aspect ratio; for an 800x600 image and width 200, h is 200 / 800 * 600 = 150.
	        float h = width / w * bmp.getHeight();
	        Log.i("gamedev", "width: " + w);
	        Log.i("gamedev", "height: " + bmp.getHeight());
	        Log.i("gamedev", "targetWidth: " + width);
	        Log.i("gamedev", "targetHeight: " + h);
	        
	        // The cast truncates the height, so a 333x500 image scaled to width 100 gives 150.15,
	        // which becomes 150 pixels.
	        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, (int)h, true);
			// bmp is recycled here unless the scaler returned it as the thumbnail itself.
			if (thumbBmp != bmp)
				bmp.recycle();
	        
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The type prefix plus the current time in milliseconds labels this request; see
			// buildTransaction.
			req.transaction = buildTransaction("imgshareappdata");
			req.message = msg;
			req.scene =  str.equals("1")?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			AppActivity.api.sendReq(req);
			// As with the webpage share, "0" is sent without waiting for WeChat's response and the
			// handle stays stored.
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "0");
		}
		else
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "no");
	}
	
	/**
	 * @param str = 0好友      1 朋友圈
	 * @param text  需要分享的文字
	 */
	public static void weixinFenXiangText(String str,String text,int function)
	{
		luaCallBack = function;
		if (AppActivity.api.isWXAppInstalled()) {
			// 初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			// 发送文本类型的消息时，title字段不起作用
			msg.description = text;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene =  str.equals("1")?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

			// 调用api接口发送数据到微信
			AppActivity.api.sendReq(req);
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "0");
		}
		else
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, "no");
	}
	
	public static native void nativeGetWeixinCode(String code);
	
	public static void jumpToWeixinGZH(String str)
	{
		// Sends a jump to the profile named by str; unlike the other entry points it has no
		// install check and does not touch luaCallBack.
		JumpToBizProfile.Req req = new JumpToBizProfile.Req();
		req.toUserName = str;
		AppActivity.api.sendReq(req);
	}
	
	private static Bitmap getImageFromAssetsFile(String fileName)
    {
		Bitmap image = null;
        AssetManager am = m_context.getResources().getAssets();
        try
        {
            InputStream is;  
            // Names starting with "res" are opened from the APK assets and all others as
            // filesystem paths; fileName must be at least three characters long, because
            // substring(0,3) throws otherwise and only IOException is caught.
            if(fileName.substring(0,3).equals("res"))
            	is = am.open(fileName);
            else
            	is = new FileInputStream(fileName);
            // decodeStream returns null for data it cannot decode, which callers treat the same
            // way as a missing file.
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            // A missing file or read error leaves image null; weixinFenXiangNew then sends the
            // page without a thumbnail, and weixinFenXiangImage fails the share.
            e.printStackTrace();
        }
        return image;
   }
	
	 
	 /**
	  * Lua must be called on the GL thread, so the call is posted through the Cocos2d-x listener
	  * instead of being made on the caller's thread.
	  */
	 public static void getCode(final String code) {
	        ((Cocos2dxHelper.Cocos2dxHelperListener)m_context).runOnGLThread(new Runnable() {
	           @Override
	           public void run() {
	        	   // luaCallBack is read when the runnable runs, not when it is posted, so a new
	        	   // entry point that overwrites it in between receives this code instead.
	        	   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, code);
	        	   Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallBack);
	           }
	       });
	    }
	 
	 /**
	  * Same GL-thread delivery and release as getCode; weixinFenXiangImage uses it with "" when
	  * the image cannot be loaded.
	  */
	 public static void onShareResponse(final String code) {
	        ((Cocos2dxHelper.Cocos2dxHelperListener)m_context).runOnGLThread(new Runnable() {
	           @Override
	           public void run() {
	        	   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, code);
	        	   Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallBack);
	           }
	       });
	    }
	
	 private static String buildTransaction(final String type) {
			// With type "text" and a current time of 12345 ms the tag is "text12345"; two requests
			// of one type in the same millisecond get the same tag.
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	 
	 /**
	  * Copies the caller's payment fields into a PayReq unchanged and sends it with no install
	  * check and no Lua callback; packageValue is the one fixed field.
	  */
	 private static void sendPay(String appId, String partnerId, String prepayId
				, String nonceStr, String timeStamp, String sign) {
			
			PayReq request = new PayReq();
			request.appId = appId;
			request.partnerId = partnerId;
			request.prepayId= prepayId;
			request.nonceStr= nonceStr;
			request.timeStamp= timeStamp;
			request.sign= sign;
			request.packageValue= "Sign=WXPay";
			
			AppActivity.api.sendReq(request);
		}


}
