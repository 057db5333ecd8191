/*
 * Gets the device position and forwards it to native game code. startLocate creates the location
 * manager and one shared listener on first use. Then, on the UI thread, it picks GPS or else the
 * network provider, delivers any last known fix at once and requests updates. Each fix reaches
 * nativeLocateSucc on the GL thread. With no enabled provider it reports nativeLocateFailed
 * instead, and stopLocate removes the listener.
 */
package com.bridetia.liyang;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LocationUtility {

    /**
     * Implemented in native code and meant to be called on the GL thread.
     */
    private static native void nativeLocateSucc(double longitude,double latitude,String address);
    private static native void nativeLocateFailed();

    //定位结果回调，提供给游戏中调用
    public static void callNativeLocateSucc(final double longitude,final double latitude,final String address) {
        ((Cocos2dxHelper.Cocos2dxHelperListener)m_context).runOnGLThread( new Runnable() {
            @Override
            public void run() {
                // Native callbacks are posted to the GL thread through the context, which must be
                // a Cocos2dxHelperListener, instead of being called from the UI or location
                // thread.
                nativeLocateSucc(longitude, latitude, address);
            }
        });
    }

    public static void callNativeLocateFailed() {
        ((Cocos2dxHelper.Cocos2dxHelperListener)m_context).runOnGLThread( new Runnable() {
            @Override
            public void run() {
                nativeLocateFailed();
            }
        });
    }

    static LocationManager locationManager = null;
    static LocationListener locationListener = null;
    static Geocoder geocoder = null;
    /**
     * Must be the Activity that also implements Cocos2dxHelperListener, since it is cast to both
     * types.
     */
    static Context m_context = null;

    public static void init(Context context){
        m_context = context;
    }

    //开始定位
    public static void startLocate() {
        // The manager and listener are created once and reused, so repeated calls register the
        // same listener.
        if (locationManager == null) {
            locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationListener == null) {
            Log.d("mark", "startLocate new locationListener.");
            locationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    Log.d("mark", "onLocationChanged. loc: " + location);
                    if (location != null) {
                        Log.d("mark", "onLocationChanged. latitude: " + location.getLatitude() + " , longtitude: " + location.getLongitude());
                        // Longitude is passed before latitude to match the native signature, with
                        // the fixed address "no".
                        callNativeLocateSucc(location.getLongitude(), location.getLatitude(), "no");
                    } else {
                        Log.d("mark", "Your current location is temporarily unavailable.");
                    }
                }


                public void onProviderDisabled(String provider) {
                    Log.d("mark", "onProviderDisabled provider = " + provider);
                }


                public void onProviderEnabled(String provider) {
                    Log.d("mark", "onProviderEnabled provider = " + provider);
                }


                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.d("mark", "onStatusChanged provider = " + provider + "status = " + status);
                }
            };
        }
        Log.d("mark", "requestLocationUpdates.");
        ((Activity) m_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only enabled providers are returned, so the checks below pick GPS when it is on
                // and the network provider otherwise.
                List<String> providers = locationManager.getProviders(true);
                String locationProvider;
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    //如果是GPS
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    //如果是Network
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else {
                    // When no provider is enabled, the user sees a toast and the game gets
                    // nativeLocateFailed.
                    Toast.makeText(m_context, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
                    callNativeLocateFailed();
                    return;
                }

                Location location = locationManager.getLastKnownLocation(locationProvider);
                if (location != null) {
                    // A cached fix is reported at once through the same listener, so the game need
                    // not wait for the first update.
                    locationListener.onLocationChanged(location);
                }
                //设置每隔3秒获取一次位置信息
	            /*
				 * 第一个参数，位置提供器
	             * 第二个参数，监听器的更新改变时所需要的最短时间（毫秒ms）
	             * 第三个参数，监听器的距离改变时所需要的最短距离（米为单位）
	             * 第四个参数，位置监听器
	             */
                locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
            }
        });
    }

    //停止定位
    public static void stopLocate() {
        Log.d("mark", "stopLocate.");
        ((Activity) m_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Expects startLocate to have run first so that both the manager and the listener
                // exist.
                locationManager.removeUpdates(locationListener);
            }
        });
    }
}
