/*
 * Single-method callback that receives a state reported as a string.
 */
package com.ralvalor.reckon.function;

/**
 * 统计服务状态监听
 */
public interface StateListener {
    void reportState(String state);
}
