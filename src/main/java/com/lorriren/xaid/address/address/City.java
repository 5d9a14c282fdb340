/*
 * Middle level of the area tree: an entry with a name and code that holds its County children. The
 * name and code start as empty text and the children as an empty list.
 */
package com.lorriren.xaid.address.address;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区数据（assets/area-code.json 中的一项）。
 */
public class City {

    public String name = "";
    public String code = "";
    public List<County> children = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<County> getChildren() {
        return children;
    }
}
