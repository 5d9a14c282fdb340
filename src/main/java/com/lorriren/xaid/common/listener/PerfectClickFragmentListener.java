package com.lorriren.xaid.common.listener;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 *
 * <p>
 * 优化Fragment的点击事件。
 * 双击判断等
 * </p>
 */

public abstract class PerfectClickFragmentListener extends Fragment implements View.OnClickListener{

    /**
     * 点击的时间
     */
    public long lastClickTime = 0;

    /**
     * 点击的控件 id
     */
    public int lastClickedId = -1;


    /**
     * Every click is passed on. A repeat on the same view within 1000 ms is flagged with
     * isFastDoubleClick=true for the subclass to drop.
     */
    @Override
    public void onClick(View v) {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        int viewId = v.getId();

        //还未点击过
        if (lastClickedId != viewId) {
            //更换不同的点击控件
            lastClickedId = viewId;
            // Switching to another view always counts as normal and starts a new one-second
            // window.
            lastClickTime = nowTime;
            onPerfectClick(v,false);
            return;
        }

        //距上次点击超过1秒
        if (nowTime - lastClickTime > 1 * 1000) {
            // Only normal clicks reset the timer. Clicks at 0, 800 and 1500 ms give normal,
            // repeat, normal, since 1500 is measured from 0.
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
        // The fragments take the filtered click under one of these names.
        onViewClick(v, isFastDoubleClick);
        onClick(v, isFastDoubleClick);
        onViewStateChanged(v, isFastDoubleClick);
    }

    public void onViewClick(View v, boolean isFastDoubleClick) {
    }

    public void onClick(View v, boolean isFastDoubleClick) {
    }

    public void onViewStateChanged(View v, boolean isFastDoubleClick) {
    }

}
