/*
 * A bound service that registers this device and app with the server and then reports app state
 * and resource use. ReportBinder.startReport picks a path. If the device id and app id are stored
 * and still valid, it reuses them. Otherwise it fetches the device id, then the app id, where each
 * step starts the next only on success. Both paths end in reportAppUseCount plus startReportState,
 * which sends state "1" and starts a five-minute timer. stopReport sends resource use and state
 * "3", and acceptance of "3" tells the caller to unbind. All subscriptions live in
 * mCompositeDisposable, which is cleared in onDestroy.
 */
package com.ralvalor.reckon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralvalor.reckon.api.APIManager;
import com.ralvalor.reckon.common.Log;
import com.ralvalor.reckon.function.AppManager;
import com.ralvalor.reckon.function.DeviceManager;
import com.ralvalor.reckon.function.PersonManager;
import com.ralvalor.reckon.function.StateListener;
import com.ralvalor.reckon.model.AppCountPlus;
import com.ralvalor.reckon.model.AppInfo;
import com.ralvalor.reckon.model.AppResUsed;
import com.ralvalor.reckon.model.AppState;
import com.ralvalor.reckon.model.DeviceInfo;
import com.ralvalor.reckon.model.DeviceState;
import com.ralvalor.reckon.model.Response;
import com.ralvalor.reckon.share.SharePrefUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 统计分析服务
 */

public class ReckonService extends Service {
    private static final String TAG = "ReckonService";
    private String deviceId;
    private String appId;
    /**
     * Gates the timer ticks. stopReport clears it, so the timer keeps running but sends nothing.
     */
    private boolean isResport = false;
    /**
     * The current interval subscription, kept so that a later startReportState can remove it
     * before creating another.
     */
    private Disposable mReportTimer;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Set by startReport before any request is made, so the request callbacks can report errors
     * and stops to the agent.
     */
    private RepotrStateListener mRepotrStateListener;
    private Context context;
    private StateListener mStateListener;
    /**
     * Counts accepted app-state uploads over the life of this service, for the status messages
     * only.
     */
    private int count;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Created before any bind, so every subscription made through the binder can be tracked.
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return new ReportBinder();
    }

    private void startReportState() {
        addState("开启统计服务成功");
        // The caller is told of success before the first state upload has been answered.
        mRepotrStateListener.onSuccess();
        isResport = true;
        reportAppState("1");
        if (null != mReportTimer) {
            // CompositeDisposable.remove also disposes, so a second start leaves only one timer
            // running.
            mCompositeDisposable.remove(mReportTimer);
        }
        // 每5分钟上报一次运行状态和资源占用
        Disposable disposable = Observable.interval(5L, TimeUnit.MINUTES)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The first tick comes five minutes after the start. Ticks run on RxJava's
                        // computation scheduler, and each upload still subscribes on the io
                        // scheduler.
                        if (isResport) {
                            reportAppState("2");
                            reportAppResUsed();
                        }
                    }
                });
        mReportTimer = disposable;
        mCompositeDisposable.add(disposable);
    }

    /**
     * 获取远程设备ID
     */
    private void getRemoteDeviceID() {
        // Wrapping the call in just plus flatMap moves building DeviceInfo and the request onto
        // the io thread, because subscribeOn applies to the whole chain.
        Observable.just(1)
                .flatMap(new Function<Integer, ObservableSource<Response>>() {
                    @Override
                    public ObservableSource<Response> apply(Integer integer) throws Exception {
                        DeviceInfo deviceInfo = DeviceInfo.buildEntity(context);
                        return APIManager.getInstance(context).getDeviceApiService().getDeviceID(deviceInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed device registration makes the agent unbind.
                        mRepotrStateListener.onError();
                        addState("获取设备ID错误:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "onCompleted");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so that clear() in onDestroy cancels a request still in flight.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response response) {
                        // Only a response state of "1" is taken as success, and its data is the
                        // new id.
                        if ("1".equals(response.getState())) {
                            deviceId = response.getData();
                            //保存获取的设备ID
                            DeviceManager.saveDeviceID(context, deviceId);
                            //保存获取的设备相关信息
                            DeviceManager.saveDeviceInfo(context);
                            //上报设备状态
                            reportDeviceState();
                            // The app id is fetched only after the device id has been accepted and
                            // saved.
                            getRemoteAppID();
                            addState("获取设备ID成功:" + deviceId);
                        } else {
                            mRepotrStateListener.onError();
                            addState("获取设备ID错误:" + response.getError());
                        }
                    }
                });
    }

    /**
     * 从服务器端获取应用ID
     */
    private void getRemoteAppID() {
        // Unlike the device path, AppInfo is built on the calling thread.
        AppInfo appInfo = AppInfo.buildEntity(context);
        APIManager.getInstance(context).getAppInfoApiService()
                .getAppId(appInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onError(Throwable e) {
                        mRepotrStateListener.onError();
                        addState("获取应用ID错误:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "onCompleted");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response response) {
                        if ("1".equals(response.getState())) {
                            appId = response.getData();
                            AppManager.saveAppID(context, appId);
                            addState("获取应用ID成功:" + appId);
                            //上报应用启动次数
                            reportAppUseCount();
                            // The use-count upload and the start of reporting run concurrently;
                            // startReportState does not wait for the count result.
                            startReportState();
                        } else {
                            mRepotrStateListener.onError();
                            addState("获取应用ID错误:" + response.getError());
                        }
                    }
                });
    }

    /**
     * 上报应用运行状态
     */
    private void reportAppState(final String state) {
        // The ids are read from preferences when the call is made, not from the deviceId and appId
        // fields, so the path that reuses stored ids works as well.
        AppState appState = new AppState();
        appState.setPersonId(SharePrefUtil.getString(context, "person_id", null));
        appState.setDeviceId(SharePrefUtil.getString(context, "device_id", null));
        appState.setAppId(SharePrefUtil.getString(context, "app_id", null));
        appState.setAppState(state);
        APIManager.getInstance(context).getAppInfoApiService()
                .uploadAppInfo(appState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onError(Throwable e) {
                        // Only a failure of the final state "3" calls onError, so the agent still
                        // releases its binding when stopping fails.
                        if ("3".equals(state))
                            mRepotrStateListener.onError();
                        addState("上报应用运行状态失败:" + e.getMessage());
                        // delete drops the finished request without disposing it, so the composite
                        // does not grow with every periodic upload.
                        mCompositeDisposable.delete(requestDisposable);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "onCompleted");
                        mCompositeDisposable.delete(requestDisposable);
                    }

                    // Set in onSubscribe, which runs before onError or onComplete can reach it.
                    private Disposable requestDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        requestDisposable = d;
                        mCompositeDisposable.add(d);

                    }

                    @Override
                    public void onNext(Response response) {
                        Log.i(TAG, response.toString());
                        if ("1".equals(response.getState())) {
                            // For example, the start upload plus two timer ticks produces the
                            // message for upload 3.
                            count++;
                            addState("上报应用运行状态成功,运行状态:" + state+",第"+count+"次上传");
                            // onStopReport fires only once the server accepts state "3".
                            if (null != mRepotrStateListener && "3".equals(state))
                                mRepotrStateListener.onStopReport();
                        } else {
                            addState("上报应用运行状态失败:" + response.getError());
                        }
                    }
                });
    }

    /**
     * 上报设备状态
     */
    private void reportDeviceState() {
        // Failures here are only reported as messages and never call onError, so registration
        // continues.
        DeviceState deviceState = DeviceState.buildEntity(context);
        APIManager.getInstance(context).getDeviceApiService()
                .uploadDeviceState(deviceState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onError(Throwable e) {
                        addState("上报设备状态失败:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "onCompleted");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response response) {
                        if ("1".equals(response.getState())) {
                            addState("上报设备状态成功");
                        } else {
                            addState("上报设备状态失败:" + response.getError());
                        }
                    }
                });
    }

    /**
     * 上报应用占用资源信息
     */
    private void reportAppResUsed() {
        // Removes itself from the composite when finished, like reportAppState, because it also
        // runs on every tick.
        AppResUsed appResUsed = AppResUsed.buildEntity(context);
        APIManager.getInstance(context).getAppInfoApiService()
                .uploadAppResUsed(appResUsed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onError(Throwable e) {
                        addState("上报应用占用资源信息失败:" + e.getMessage());
                        mCompositeDisposable.delete(requestDisposable);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "onCompleted");
                        mCompositeDisposable.delete(requestDisposable);
                    }

                    private Disposable requestDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        requestDisposable = d;
                        mCompositeDisposable.add(d);

                    }

                    @Override
                    public void onNext(Response response) {
                        if ("1".equals(response.getState())) {
                            addState("上报应用占用资源信息成功");
                        } else {
                            addState("上报应用占用资源信息失败:" + response.getError());
                        }
                    }
                });
    }

    /**
     * 上报应用启动次数信息
     */
    private void reportAppUseCount() {
        // The ids come from the managers' stored values, which both startup paths have saved by
        // this point.
        AppCountPlus appCountPlus = new AppCountPlus();
        appCountPlus.setDeviceId(DeviceManager.getLocalDeviceID(context));
        appCountPlus.setPersonId(PersonManager.getLocalPersonID(context));
        appCountPlus.setAppId(AppManager.getLocalAppID(context));
        APIManager.getInstance(context).getAppInfoApiService()
                .appCountPlus(appCountPlus).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed use-count upload makes the agent unbind even though periodic
                        // reporting may already have started.
                        mRepotrStateListener.onError();
                        addState("上报应用使用次数失败:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "onCompleted");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);

                    }

                    @Override
                    public void onNext(Response response) {
                        if ("1".equals(response.getState())) {
                            addState("上报应用使用次数成功");
                        } else {
                            mRepotrStateListener.onError();
                            addState("上报应用使用次数失败:" + response.getError());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every tracked subscription, the timer included, and leaves the
        // composite usable.
        unsubcrible();
        addState("终止统计分析服务");
    }

    private void unsubcrible() {
        if (null != mCompositeDisposable) {
            mCompositeDisposable.clear();
        }
    }

    private void addState(String state) {
        // Messages are logged only when a listener has been set.
        if (null != mStateListener) {
            mStateListener.reportState(state);
            Log.i(TAG, state);
        }
    }

    public class ReportBinder extends Binder {
        public void startReport(String personId, RepotrStateListener repotrStateListener) {
            // The callback and the person id are stored before any request is made, because the
            // chained callbacks and reportAppUseCount read them.
            mRepotrStateListener = repotrStateListener;
            PersonManager.savePersonID(context, personId);
            //判断设备ID是否存在，如果存在比较是否为同一设备,上报设备状态
            if ((DeviceManager.isExistDeviceID(context)) && (DeviceManager.isSameDevice(context))) {
                reportDeviceState();
                //判断本地应用id是否存在，如果存在则检查是否为已升级的应用，如果是同一应用则直接启动统计
                if ((AppManager.isExistAppID(context)) && (!AppManager.isUpgrade(context))) {
                    reportAppUseCount();
                    startReportState();
                }
                //如果设备ID存在但应用ID不存在或者本地应用信息与实际应用信息不一致，则获取应用ID
                else {
                    getRemoteAppID();
                }
            }
            //如果设备ID为空或存储的ID与设备参数不同，则重新获取设备ID
            else {
                getRemoteDeviceID();
            }
        }

        public void stopReport() {
            // Both uploads start concurrently. Only the result of the state "3" upload decides
            // whether onStopReport or onError is called.
            reportAppResUsed();
            reportAppState("3");
            // Cleared right away, so a tick firing while the stop requests are in flight sends
            // nothing.
            isResport = false;
            Log.i(TAG, "stopReport");
        }

        public void addSateListener(StateListener mStateListener) {
            // A null listener is ignored and the previous one is kept.
            if (null != mStateListener)
                ReckonService.this.mStateListener = mStateListener;
        }
    }


    /**
     * Callbacks to the binder's caller. onSuccess fires when reporting starts. onStopReport fires
     * after state "3" is accepted. onError fires on failed registration, a failed use-count upload
     * or a failed final state upload.
     */
    public interface RepotrStateListener {
        void onSuccess();

        void onStopReport();

        void onError();
    }

}
