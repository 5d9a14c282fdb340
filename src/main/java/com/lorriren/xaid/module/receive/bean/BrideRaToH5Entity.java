/*
 * Holds a request's device, organisation, app, URL and event settings in public fields, plus a
 * nested Param whose fields carry results from several different checks. Those checks are a face
 * image, a reserved-phone result with its network reply, a scan result, third-party details with
 * an optional payment order, and remote-approval data. None of the classes has logic; callers read
 * and write the fields directly.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaToH5Entity  implements Serializable {
    
    public String baseUrl;
    public String deviceId;
    public String deviceName;
    public String encryptKey;
    public String name;
    public String orgId;
    /**
     * channel is the only int among the top-level settings; version and every other setting are
     * Strings.
     */
    public int channel;
    public String openId;
    public String appId;
    public String ruleIds;
    public String signUrl;
    public String verifySignUrl;
    public String version;
    public Param params;
    public String eventId;


    /**
     * Places the result fields for several checks side by side; nothing in the class requires any
     * of them to be set or limits how many are.
     */
    public static class Param implements Serializable {
        /**
         * 标准人脸采集
         */
        public String base64Img;
        public BASResult basResult;
        /**
         * 预留手机号认证
         */
        public String isSuccess;
        public NetworkRequestResultInfo networkRequestResultInfo;
        /**
         * 渐冻症和残疾人扫码认证
         */
        public String scanResult;
        /**
         * 好视通认证
         */
        public ThirdInfo thirdInfo;
        /**
         * Like isSuccess, this flag is a String rather than a boolean, so readers compare text
         * values.
         */
        public String isCancel;
        /**
         * 不见面远程审批
         */
        public AuthServiceData authServiceData;
        public String scanCode;


        public static class BASResult implements Serializable {

            /**
             * base64编码后图片
             */
            public String bitmapToBase64;
            /**
             * A primitive boolean, so it reads false until someone sets it.
             */
            public boolean isBASFaceCallbackSuccess;


        }

        public static class AuthServiceData  implements Serializable{

            /**
             * An int, so it reads 0 when unset, unlike the String retCode in
             * NetworkRequestResultInfo.
             */
            public int code;
            public String msg;
            public String ctidNum;
            /**
             * applyData
             * 申请人数据存储表	 APPLY_DATA
             */
            public String applyData;

            /**
             * checkData
             */
            public String checkData;
            public String validDate;
            /**
             * 人脸图像
             */
            public String bitmapToBase64;

            public String idcardAuthData;


        }


        public static class NetworkRequestResultInfo  implements Serializable {

            public NetworkRequestResultInfo() {
            }

            public String retCode;
            public String retMsg;
            public  String data;
            public  String file;
        }

        public static class ThirdInfo implements Serializable{

            public String orderId;
            public String userName;
            public String certNo;
            public String phoneNo;
            public String ruleIds;
            public String content;
            public String openID;
            public String actionNumber;
            public String thirdName;
            /**
             * Order details for a third-party payment; the field is null unless a caller sets it.
             */
            public PayInfo payInfo;

            /**
             * Uses the same field names as the order that BrideRaPayIndexHelper.doPay
             * reads from BrideRaPayInfoEntity, plus controType.
             */
            public static class PayInfo{
                public String goodsName;
                public String goodsId;
                public String goodsNum;
                public String amount;
                public String merId;
                public String merName;
                public String decpMerId;
                public String partnerOrderId;
                public String bizType;
                public String accessType;
                public String controType;
                public  String goodsDesc;
            }

        }
    }

}
