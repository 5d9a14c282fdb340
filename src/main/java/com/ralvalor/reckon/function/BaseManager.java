package com.ralvalor.reckon.function;

/**
 * 本地信息管理基类
 */
public class BaseManager {
}
