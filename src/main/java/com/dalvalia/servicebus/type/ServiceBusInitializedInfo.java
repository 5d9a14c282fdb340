/*
 * Holds four strings, two credentials, a resource address and a chain id, all set once by the
 * constructor and never changed. It offers no getters.
 */
package com.dalvalia.servicebus.type;

/**
 * 服务总线初始化成功后返回给JS的数据
 */
public class ServiceBusInitializedInfo {
    private final String appCredential;
    private final String userCredential;
    private final String resourceAddress;
    private final String chainId;

    public ServiceBusInitializedInfo(String appCredential, String userCredential, String resourceAddress, String chainId) {
        this.appCredential = appCredential;
        this.userCredential = userCredential;
        this.resourceAddress = resourceAddress;
        this.chainId = chainId;
    }
}
