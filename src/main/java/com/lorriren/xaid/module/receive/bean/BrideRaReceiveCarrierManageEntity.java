/*
 * Groups the credentials held under one application: its id and name plus a list of per-credential
 * items. Neither class defines accessors, so all reads and writes go through the public fields.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 持有凭证管理实体类
 * */
public class BrideRaReceiveCarrierManageEntity implements Serializable {
    /**应用ID
     * */
    public String appId;
    /**应用名称*/
    public String appName;
    /**凭证列表
     * */
    public List<BrideRaReceiveCarrierItemEntity> carrierList;

    /**
     * Items must stay Serializable because serializing the outer entity also writes each element
     * of carrierList; carrierHardFlag is an int that reads as 0 when unset.
     */
    public static class BrideRaReceiveCarrierItemEntity implements Serializable{
        /**
         * 绑定状态
         * */
        public String bindingStatus;
        /**
         * 绑定ID
         * */
        public String bindingId;
        /**
         * 绑定时间
         * */
        public String bindingTime;
        /**
         * 设备ID
         * */
        public String deviceId;
        /**
         * 设备名称
         * */
        public String deviceName;
        /**
         * 是否硬件凭证
         * */
        public int carrierHardFlag;
        /**
         * 应用图标
         * */
        public String appLogo;
        /**
         * 应用名称
         * */
        public String appName;
        /**
         * 凭证类型
         * */
        public String carrierTypeId;
    }
}
