// Stand-in for the CTID control's Result (cn.anicert, served by no registry): code 0 is success.
package cn.anicert.verification.lib_identify.third;

public class Result<T> {
    public int code;
    public String msg;
    public T value;

    public Result(int code, String msg, T value) {
        this.code = code;
        this.msg = msg;
        this.value = value;
    }
}
