/*
 * Runs short background jobs picked by an int extra in the start intent. Type INT_998 runs
 * KutingshuoLibrary.initialize on a new thread and then stops the service. Any other type, or a
 * null intent, stops it at once. Nothing binds to it.
 */
package com.nordaza.code.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;

/**
 * 后台服务, 按启动类型工作: 998 = 用户刚登录, 为其备好本地存储目录, 做完即停
 */
public class ServiceKTS extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, as in a system restart, and a missing extra both give 0, which is handled
        // as an unknown type.
        int type = intent == null ? 0 : intent.getIntExtra(AppConstants.SERVICE_START_TYPE_KEY, 0);
        if (type == AppConstants.INT_998) {
            new Thread() {
                @Override
                public void run() {
                    KutingshuoLibrary.getInstance().initialize();
                    // stopSelf(startId) stops the service only if no later start has arrived, so
                    // overlapping starts each finish their own work.
                    stopSelf(startId);
                }
            }.start();
        } else {
            stopSelf(startId);
        }
        // The service is not restarted after the process is killed, so work that was cut short is
        // not redone here.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
