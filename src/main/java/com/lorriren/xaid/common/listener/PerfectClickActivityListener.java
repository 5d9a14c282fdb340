package com.lorriren.xaid.common.listener;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * <pre>
 *     desc   : 带有防多次触发的Activity点击事件
 * </pre>
 */
public abstract class PerfectClickActivityListener extends AppCompatActivity implements View.OnClickListener{


    /**
     * 点击的时间
     */
    public long lastClickTime = 0;

    /**
     * 点击的控件 id
     */
    public int lastClickedId = -1;


    /**
     * Every click is passed on. A second click on the same view within 1000 ms arrives with
     * isFastDoubleClick=true, so subclasses can ignore it.
     */
    @Override
    public void onClick(View v) {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        int viewId = v.getId();

        //还未点击过
        if (lastClickedId != viewId) {
            //更换不同的点击控件
            lastClickedId = viewId;
            // A click on a different view always counts as normal and restarts the one-second
            // window.
            lastClickTime = nowTime;
            onPerfectClick(v,false);
            return;
        }

        //距上次点击超过1秒
        if (nowTime - lastClickTime > 1000L) {
            // Only normal clicks move the window. Clicks at 0, 800 and 1500 ms: 800 is a repeat,
            // and 1500 counts because it is measured from 0.
            lastClickTime = nowTime;
            //正常点击, isFastDoubleClick 为false
            onPerfectClick(v,false);
        } else {
            //1秒内重复点击, isFastDoubleClick 为true
            onPerfectClick(v,true);
        }

    }


    /**
     * 点击事件已经过滤
     *
     * @param v      控件。
     * @param isFastDoubleClick true,1秒内重复点击同一控件;
     *               false,正常点击
     */
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        // Some screens take the filtered click under this name.
        onViewClick(v, isFastDoubleClick);
    }

    public void onViewClick(View v, boolean isFastDoubleClick) {
    }

}
