/*
 * Wraps a list of name and value string pairs; the list and each pair are reachable through public
 * fields and accessors.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Entries of one dictionary type.
 */
public class BrideRaDictQueryEntity implements Serializable {
    /**
     * Null until set; entries keep the order the list was given in, as nothing here sorts or
     * removes duplicates.
     */
    public List<DictQueryInfo> dictList;

    public List<DictQueryInfo> getDictList() {
        return dictList;
    }

    public void setDictList(List<DictQueryInfo> dictList) {
        this.dictList = dictList;
    }

    /**
     * One dictionary entry.
     */
    public static class DictQueryInfo implements Serializable {
        public String dictName;
        public String dictValue;

        public String getDictName() {
            return dictName;
        }

        public String getDictValue() {
            return dictValue;
        }

        public void setDictName(String dictName) {
            this.dictName = dictName;
        }

        public void setDictValue(String dictValue) {
            this.dictValue = dictValue;
        }
    }
}
