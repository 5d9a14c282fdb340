/*
 * Retrofit declaration of two device POST endpoints, one getting a device ID and one uploading
 * device state; each takes a JSON body and returns an Observable Response.
 */
package com.ralvalor.reckon.api;

import com.ralvalor.reckon.model.DeviceInfo;
import com.ralvalor.reckon.model.DeviceState;
import com.ralvalor.reckon.model.Response;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 设备相关接口
 */
public interface DeviceApiService {

    @POST("device/getDeviceID")
    Observable<Response> getDeviceID(@Body DeviceInfo deviceInfo);

    @POST("device/uploadDeviceState")
    Observable<Response> uploadDeviceState(@Body DeviceState deviceState);
}
