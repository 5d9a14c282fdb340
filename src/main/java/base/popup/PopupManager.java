/*
 * Keeps one process-wide set of popups, so that showing one popup can close the rest. Popups add
 * themselves when shown, leave through unregister, and dismissOthers closes and drops every entry
 * except the given popup.
 */
package base.popup;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 弹窗管理器
 */
public class PopupManager {

    private HashSet<PopupWindow> popups;

    private static PopupManager instance;

    public static PopupManager getInstance(){
        if(instance == null){
            instance = new PopupManager();
        }
        return instance;
    }

    private PopupManager(){
        popups = new HashSet<>();
    }

    /**
     * 注册
     * @param pop
     */
    public synchronized void register(PopupWindow pop){
        if(popups == null){
            popups = new HashSet<>();
        }
        if(pop != null){
            popups.add(pop);
        }
    }

    /**
     * 取消注册
     * @param pop
     */
    public synchronized void unregister(PopupWindow pop){
        if (popups == null) {
            return;
        }
        if (pop != null) {
            // A popup that calls this from its own dismiss is no longer showing, so dismiss is not
            // entered again.
            if (pop.isShowing()) {
                pop.dismiss();
            }
            popups.remove(pop);
        }
    }

    /**
     * 取消其他弹窗
     * @param pop
     */
    public synchronized void dismissOthers(PopupWindow pop){
        if(popups == null){
            return;
        }
        // 遍历副本，关闭时会从集合中移除
        for(PopupWindow p : new ArrayList<>(popups)){
            if(p != null && p != pop && !p.equals(pop)) {
                // An earlier dismiss in this loop may already have removed p through unregister;
                // that nested call runs on the same thread and the monitor is reentrant, so it
                // does not block.
                if (popups.contains(p)) {
                    p.dismiss();
                    popups.remove(p);
                }
            }
        }
    }

}
