// Stand-in for the CTID control's CtidNum: what a network identity tells about itself.
package cn.anicert.verification.lib_identify.third;

public class CtidNum {
    public String validDate;
}
