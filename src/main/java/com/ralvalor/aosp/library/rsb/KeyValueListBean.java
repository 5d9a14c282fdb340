/*
 * Mutable bean for one query condition held as three free-text strings: a key, a relation operator
 * and a value. It has plain getters and setters and does not check which operators are used.
 */
package com.ralvalor.aosp.library.rsb;

/**
 * 单个查询条件：key relationOperator value
 */
public class KeyValueListBean {
    private String key;
    private String relationOperator;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRelationOperator() {
        return relationOperator;
    }

    public void setRelationOperator(String relationOperator) {
        this.relationOperator = relationOperator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
