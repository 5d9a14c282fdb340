package com.ralvalor.aosp.library.rsb;

public interface IRsbResourceApi {

    /**
     * 获取资源
     *
     * @param resReqCallBack 资源请求回调
     * @param appCredential  应用凭证
     * @return 资源请求是否成功 ：通过资源请求回调返回的是否成功资源
     */
    boolean request(ResReqCallBack resReqCallBack, String appCredential);
}
