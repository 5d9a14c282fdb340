/*
 * Holds one app's termTypes string next to a list of AuthAppItemInfo entries; the outer and nested
 * classes are both Serializable holders whose public fields each have a getter and a setter.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Authorised data items of one app; termTypes is "key|label,key|label".
 */
public class BrideRaAuthAppItemEntity implements Serializable {
    /**
     * Only stored here, never split; for "a|A,b|B" a reader would get key a with label A and key b
     * with label B.
     */
    public String termTypes;
    public List<AuthAppItemInfo> termList;

    public String getTermTypes() {
        return termTypes;
    }

    public List<AuthAppItemInfo> getTermList() {
        return termList;
    }

    public void setTermTypes(String termTypes) {
        this.termTypes = termTypes;
    }

    public void setTermList(List<AuthAppItemInfo> termList) {
        this.termList = termList;
    }

    /**
     * One authorised data item.
     */
    public static class AuthAppItemInfo implements Serializable {
        /**
         * Every item field, authType included, is a String, so any test of them compares text.
         */
        public String termId;
        public String termZhName;
        public String termEnTypeName;
        public String authType;

        public String getTermId() {
            return termId;
        }

        public String getTermZhName() {
            return termZhName;
        }

        public String getTermEnTypeName() {
            return termEnTypeName;
        }

        public String getAuthType() {
            return authType;
        }

        public void setTermId(String termId) {
            this.termId = termId;
        }

        public void setTermZhName(String termZhName) {
            this.termZhName = termZhName;
        }

        public void setTermEnTypeName(String termEnTypeName) {
            this.termEnTypeName = termEnTypeName;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }
    }
}
