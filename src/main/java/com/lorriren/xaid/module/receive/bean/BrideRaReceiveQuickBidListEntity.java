/*
 * Wraps a list of family member records, each with a szsfBid, its status string, an int level and
 * a user name. The outer getter and setter hand the list over as is, and each nested record
 * exposes public fields plus direct accessors.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

public class BrideRaReceiveQuickBidListEntity implements Serializable {
    /**
     * 家人数据列表
     * */
    public List<QuickBidListInfo> bidlist;

    /**
     * Returns the same list object that was stored, so edits through it change this entity; an
     * unset list reads as null.
     */
    public List<QuickBidListInfo> getBidlist() {
        return bidlist;
    }

    public void setBidlist(List<QuickBidListInfo> bidlist) {
        this.bidlist = bidlist;
    }

    public static class QuickBidListInfo implements Serializable{
        /**
         * 家人的持续身份识别码
         * */
        public String szsfBid;
        /**
         * 用户的bid状态
         * */
        public String szsfBidStatus;
        /**
         * 系统认定的用户实名级别
         * */
        public int szsfLevel;
        /**
         * 用户姓名
         * */
        public String userName;

        public String getSzsfBid() {
            return szsfBid;
        }

        public String getSzsfBidStatus() {
            return szsfBidStatus;
        }

        /**
         * Returns 0 when the level was never set.
         */
        public int getSzsfLevel() {
            return szsfLevel;
        }

        public String getUserName() {
            return userName;
        }

        public void setSzsfBid(String szsfBid) {
            this.szsfBid = szsfBid;
        }

        public void setSzsfBidStatus(String szsfBidStatus) {
            this.szsfBidStatus = szsfBidStatus;
        }

        public void setSzsfLevel(int szsfLevel) {
            this.szsfLevel = szsfLevel;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
