/*
 * Holds one page of history: a termTypes string, two int counters and a list of HistoriesBean
 * entries. Both levels are Serializable holders with public fields; the outer one has a getter and
 * setter for each field, the nested one for most.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the authorisation history of an app.
 */
public class BrideRaHistoryEntity implements Serializable {
    public String termTypes;
    /**
     * maxHistoryId and historyCount are ints, so an unset value reads 0, not null; both are stored
     * as given and never checked against the list size.
     */
    public int maxHistoryId;
    public int historyCount;
    /**
     * Stays null until set, and historyCount is not derived from its size.
     */
    public List<HistoriesBean> histories;

    public String getTermTypes() {
        return termTypes;
    }

    public int getMaxHistoryId() {
        return maxHistoryId;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public List<HistoriesBean> getHistories() {
        return histories;
    }

    public void setTermTypes(String termTypes) {
        this.termTypes = termTypes;
    }

    public void setMaxHistoryId(int maxHistoryId) {
        this.maxHistoryId = maxHistoryId;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    public void setHistories(List<HistoriesBean> histories) {
        this.histories = histories;
    }

    /**
     * One history entry.
     */
    public static class HistoriesBean implements Serializable {
        /**
         * id is an int and reads 0 until set; logDate stays a String, so no date parsing or
         * ordering happens here.
         */
        public int id;
        public String termZhName;
        /**
         * termEnName and termZhTypeName have setters but no getters, so they are read through the
         * public fields.
         */
        public String termEnName;
        public String termZhTypeName;
        public String termEnTypeName;
        public String logDate;
        public String authType;

        public int getId() {
            return id;
        }

        public String getTermZhName() {
            return termZhName;
        }

        public String getTermEnTypeName() {
            return termEnTypeName;
        }

        public String getLogDate() {
            return logDate;
        }

        public String getAuthType() {
            return authType;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTermZhName(String termZhName) {
            this.termZhName = termZhName;
        }

        public void setTermEnName(String termEnName) {
            this.termEnName = termEnName;
        }

        public void setTermZhTypeName(String termZhTypeName) {
            this.termZhTypeName = termZhTypeName;
        }

        public void setTermEnTypeName(String termEnTypeName) {
            this.termEnTypeName = termEnTypeName;
        }

        public void setLogDate(String logDate) {
            this.logDate = logDate;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }
    }
}
