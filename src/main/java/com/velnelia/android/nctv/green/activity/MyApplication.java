/*
 * Keeps map state for the whole app: the Baidu map manager, which stays null until a map screen
 * creates and initializes it, and the city name used for transit searches. MyGeneralListener
 * ignores network and permission state callbacks.
 */
package com.velnelia.android.nctv.green.activity;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用全局: 百度地图管理器(首次用到地图时创建)与当前城市
 */
public class MyApplication extends Application {
    public BMapManager mBMapManager = null;
    // Route searches use it; the app's default points are in Nanjing.
    public String cityname = "南京";

    // 百度地图事件监听
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
        }

        @Override
        public void onGetPermissionState(int iError) {
        }
    }
}
