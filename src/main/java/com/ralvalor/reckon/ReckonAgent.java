/*
 * Sets up analytics for the app by saving the server address and binding to ReckonService with a
 * person id, then forwarding a status listener. getInstance returns one shared agent built on the
 * application context. startAnalytics binds the service. When the connection arrives, the binder
 * receives the stored listener and then startReport, with this agent as its callback.
 * stopAnalytics asks the binder to stop, and the service later calls onStopReport or onError, both
 * of which release the binding. flag records whether a binding is currently held.
 */
package com.ralvalor.reckon;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralvalor.reckon.common.Log;
import com.ralvalor.reckon.function.StateListener;
import com.ralvalor.reckon.service.ReckonService;
import com.ralvalor.reckon.share.SharePrefUtil;

import java.util.List;

/**
 * 统计分析入口
 */

public class ReckonAgent implements ReckonService.RepotrStateListener {
    private static final String TAG = "ReckonAgent";
    /**
     * Volatile together with the double-checked lock in getInstance, so another thread never sees
     * a half-built instance.
     */
    private static volatile ReckonAgent reckonAgent = null;
    private String mPersonId;
    private Context mContext;
    private ReckonService.ReportBinder reportBinder;
    /**
     * Holds the bindService result. It is cleared on unbind or disconnect so unbindService is
     * never called twice on the same connection, which would throw IllegalArgumentException.
     */
    private boolean flag;
    private StateListener stateListener;

    private ReckonAgent(Context context) {
        // Keeps only the application context, so the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The context is used only on the first call; every later call returns the existing agent
     * whatever context is passed.
     */
    public static ReckonAgent getInstance(Context context) {
        if (null == reckonAgent) {
            synchronized (ReckonAgent.class) {
                if (null == reckonAgent)
                    reckonAgent = new ReckonAgent(context);
            }
        }
        return reckonAgent;
    }

    /**
     * 配置服务器IP信息
     */
    public ReckonAgent config(String ip, String post) {
        // The second parameter is stored under the key "port".
        SharePrefUtil.saveString(mContext, "ip", ip);
        SharePrefUtil.saveString(mContext, "port", post);
        return reckonAgent;
    }

    /**
     * 设置状态监听，已绑定服务时同时设置到服务中
     */
    public ReckonAgent addStateListener(StateListener stateListener) {
        if (null != stateListener) {
            this.stateListener = stateListener;
            // If the service is already connected, the listener goes straight to the binder;
            // otherwise onServiceConnected passes it on.
            if (null != reportBinder)
                reportBinder.addSateListener(stateListener);
        }
        return reckonAgent;
    }

    /**
     * 开启统计分析
     */
    public ReckonAgent startAnalytics(String personId) {
        // The id is stored even when empty; only a non-empty id leads to a bind.
        this.mPersonId = personId;
        if (!TextUtils.isEmpty(personId)) {
            Intent intent = new Intent(mContext, ReckonService.class);
            // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives
            // later, so reportBinder stays null until then.
            flag = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Log.i(TAG, "Reckon初始化失败,未获取到用户id");
        }
        return reckonAgent;
    }

    /**
     * 结束统计分析
     */
    public void stopAnalytics() {
        // Does nothing before the service has connected.
        if (null != reportBinder)
            reportBinder.stopReport();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "绑定统计服务");
            // The cast holds because the service runs in this process and its onBind returns a
            // ReportBinder.
            reportBinder = (ReckonService.ReportBinder) service;
            // The listener may still be null here; addSateListener ignores null.
            reportBinder.addSateListener(stateListener);
            reportBinder.startReport(mPersonId, ReckonAgent.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "解绑统计服务");
            // reportBinder is kept, but flag is cleared so the stop and error callbacks will not
            // unbind again.
            flag = false;
        }
    };

    @Override
    public void onSuccess() {
    }

    @Override
    public void onStopReport() {
        // Unbinds only if bindService succeeded and the binding has not been released yet.
        if (flag) {
            mContext.unbindService(serviceConnection);
            flag = false;
        }
    }

    @Override
    public void onError() {
        if (flag) {
            mContext.unbindService(serviceConnection);
            flag = false;
        }
    }

    /**
     * Checks up to 40 running services for one whose class name and package both match this app's.
     */
    private boolean isserviceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(40);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            String serviceName = serviceList.get(i).service.getClassName().toString();
            String packageName = serviceList.get(i).service.getPackageName();
            if (serviceName.equals(className) && packageName.equals(mContext.getPackageName())) {
                isRunning = true;
                Log.i("devtag", "统计服务正在运行");
                break;
            }
        }
        return isRunning;
    }
}
