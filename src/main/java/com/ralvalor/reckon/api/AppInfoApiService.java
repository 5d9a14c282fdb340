/*
 * Retrofit declaration of four app-level POST endpoints. Each sends its model as a JSON body
 * through the Gson converter set in APIManager and returns the shared Response wrapper as an
 * RxJava2 Observable.
 */
package com.ralvalor.reckon.api;

import com.ralvalor.reckon.model.AppCountPlus;
import com.ralvalor.reckon.model.AppInfo;
import com.ralvalor.reckon.model.AppResUsed;
import com.ralvalor.reckon.model.AppState;
import com.ralvalor.reckon.model.Response;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 应用相关接口
 */
public interface AppInfoApiService {

    @POST("app/getAppId")
    Observable<Response> getAppId(@Body AppInfo appInfo);

    @POST("app/uploadAppInfo")
    Observable<Response> uploadAppInfo(@Body AppState appState);

    @POST("app/uploadAppResUsed")
    Observable<Response> uploadAppResUsed(@Body AppResUsed appResUsed);

    @POST("app/appCountPlus")
    Observable<Response> appCountPlus(@Body AppCountPlus appCountPlus);
}
