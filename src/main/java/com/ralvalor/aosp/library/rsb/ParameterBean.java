/*
 * Mutable bean for the parameter part of a resource query. It holds a data object id, region and
 * network code strings, a nested ConditionBean and a nested PageBean. It contains no logic:
 * callers fill it through setters, and ResourceQueryBean carries it.
 */
package com.ralvalor.aosp.library.rsb;

/**
 * 资源查询参数
 */
public class ParameterBean {
    private String dataObjId;
    private String regionalismCode;
    private String networkCode;
    /**
     * Like every field here, this stays null until it is set.
     */
    private ConditionBean condition;
    private PageBean page;

    public String getDataObjId() {
        return dataObjId;
    }

    public void setDataObjId(String dataObjId) {
        this.dataObjId = dataObjId;
    }

    public String getRegionalismCode() {
        return regionalismCode;
    }

    public void setRegionalismCode(String regionalismCode) {
        this.regionalismCode = regionalismCode;
    }

    public String getNetworkCode() {
        return networkCode;
    }

    public void setNetworkCode(String networkCode) {
        this.networkCode = networkCode;
    }

    public ConditionBean getCondition() {
        return condition;
    }

    public void setCondition(ConditionBean condition) {
        this.condition = condition;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    /**
     * 分页
     */
    public static class PageBean {
        /**
         * Plain ints that stay 0 until set; nothing here checks whether page numbering starts at 0
         * or 1.
         */
        private int pageNo;
        private int pageSize;

        public int getPageNo() {
            return pageNo;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
