/*
 * Leaf of the area tree: a name and a code, both empty strings until they are set.
 */
package com.lorriren.xaid.address.address;

/**
 * 地区数据（assets/area-code.json 中的一项）。
 */
public class County {

    public String name = "";
    public String code = "";

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
