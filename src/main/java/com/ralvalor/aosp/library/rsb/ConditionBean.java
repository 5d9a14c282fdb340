/*
 * Mutable bean holding the list of key, operator and value conditions for a resource query, stored
 * by reference as given.
 */
package com.ralvalor.aosp.library.rsb;

import java.util.List;

/**
 * 资源查询条件
 */
public class ConditionBean {
    private List<KeyValueListBean> keyValueList;

    public List<KeyValueListBean> getKeyValueList() {
        return keyValueList;
    }

    public void setKeyValueList(List<KeyValueListBean> keyValueList) {
        this.keyValueList = keyValueList;
    }
}
