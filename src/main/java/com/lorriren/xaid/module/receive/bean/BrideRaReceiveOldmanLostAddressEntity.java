/*
 * Wraps a list of address records, each with address text, its area, the column values tied to
 * both, a type and a chosen flag. The outer class only holds the list; each record is a static
 * nested class with plain getters and setters over public string fields. No check here keeps the
 * chosen flag on a single record, so any number of records may carry it.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

public class BrideRaReceiveOldmanLostAddressEntity implements Serializable {
    /**
     * 地址列表
     * */
    public List<OldmanLostAddressInfo> addresslist;

    /**
     * Returns the stored list itself, so callers that add or remove records change this entity's
     * list; a never-set list reads as null rather than empty.
     */
    public List<OldmanLostAddressInfo> getAddresslist() {
        return addresslist;
    }

    public void setAddresslist(List<OldmanLostAddressInfo> addresslist) {
        this.addresslist = addresslist;
    }

    /**
     * Static, so records can be built and serialized without an outer instance; it must stay
     * Serializable for the outer list to serialize.
     */
    public static class OldmanLostAddressInfo implements Serializable{
        /**
         * 地址
         * */
        public String address;
        /**
         * 地址区域
         * */
        public String addressArea;
        /**
         * 地址区域对应栏目
         * */
        public String addressAreaColumn;
        /**
         * 地址对应栏目
         * */
        public String addressColumn;
        /**
         * 地址类型
         * */
        public String addressType;
        /**
         * 是否选中
         * */
        public String isChoose;

        public String getAddress() {
            return address;
        }

        public String getAddressArea() {
            return addressArea;
        }

        public String getAddressAreaColumn() {
            return addressAreaColumn;
        }

        public String getAddressColumn() {
            return addressColumn;
        }

        public String getAddressType() {
            return addressType;
        }

        public String getIsChoose() {
            return isChoose;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAddressArea(String addressArea) {
            this.addressArea = addressArea;
        }

        public void setAddressAreaColumn(String addressAreaColumn) {
            this.addressAreaColumn = addressAreaColumn;
        }

        public void setAddressColumn(String addressColumn) {
            this.addressColumn = addressColumn;
        }

        public void setAddressType(String addressType) {
            this.addressType = addressType;
        }

        public void setIsChoose(String isChoose) {
            this.isChoose = isChoose;
        }
    }
}
