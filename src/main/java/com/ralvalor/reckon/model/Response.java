/*
 * Plain holder for a stats-server reply. toString prints all three fields quoted, and a null one
 * as null.
 */
package com.ralvalor.reckon.model;

/**
 * 统计服务器返回结果，state为"1"表示成功
 */
public class Response {
    private String state;
    private String data;
    private String error;

    public String getState() {
        return state;
    }

    public String getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Response{state='" + state + "', data='" + data + "', error='" + error + "'}";
    }
}
