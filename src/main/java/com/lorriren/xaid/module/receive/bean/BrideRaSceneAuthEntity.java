/*
 * Wraps a list of per-scene authorization records, each giving app icon and name, auth, prompt and
 * show flags, the scene, display text and terms strings. Neither class has accessors, so all
 * access is through the public fields.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BrideRaSceneAuthEntity implements Serializable {
    /**
     * Declared as ArrayList, a Serializable type, and null until assigned.
     */
    public ArrayList<SceneAuthBean> batchQueryResult;

    public static class SceneAuthBean implements Serializable{
        /**
         * appIcon：   应用图标
         * */
        public String appIcon;
        /**
         * appName：   应用名称
         * */
        public String appName;
        /**
         * isAuth：    是否需要授权
         * */
        public String isAuth;
        /**
         * isNeedPrompt： 是否需要提示
         * */
        public String isNeedPrompt;
        /**
         * isShow：      是否需要显示
         * */
        public String isShow;
        /**
         * scene：场景
         * */
        public String scene;
        /**
         * showContent：   显示内容
         * */
        public String showContent;
        /**
         * 条款信息
         * */
        public String termsInfo;
        /**
         * 条款来源信息
         * */
        public String termsSourceInfo;
    }
}
