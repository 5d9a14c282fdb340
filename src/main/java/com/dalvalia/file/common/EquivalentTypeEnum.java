/*
 * Pairs each older Office extension with its newer form and the newer form with the older one, so
 * getEquivalentType maps either extension to its partner.
 */
package com.dalvalia.file.common;

/**
 * 描述：. 等价类型的枚举
 */
public enum EquivalentTypeEnum {
    DOC("doc", "docx"),

    DOCX("docx", "doc"),

    PPT("ppt", "pptx"),

    PPTX("pptx", "ppt"),

    XLS("xls", "xlsx"),

    XLSX("xlsx", "xls");

    private final String type;
    private final String equivalentType;

    EquivalentTypeEnum(String type, String equivalentType) {
        this.type = type;
        this.equivalentType = equivalentType;
    }

    public String getEquivalentType() {
        return equivalentType;
    }

    public String getType() {
        return type;
    }

    /**
     * Compares only against type, exactly and case-sensitively, so an upper-case extension or null
     * returns false.
     */
    public static boolean contain(String type){
        EquivalentTypeEnum[] enums = values();
        for (EquivalentTypeEnum anEnum : enums) {
            if (anEnum.getType().equals(type)){
                return true;
            }
        }
        return false;
    }
}
