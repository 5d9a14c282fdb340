/*
 * Runs a face liveness check and turns its captured image into a Base64 string for a
 * FaceResultCallback. queryFaceConfig asks the server how many motions to require and how long a
 * previous check stays valid, then either reports success at once or calls runFace. runFace may
 * first show a confirmation dialog built from the state stored by setFlow. startFaceWithCallback
 * then starts the capture through startMeldavikFace, which picks the Meldavik engine or the BAS
 * engine from XaidApplication.isBankFaceSDK, and recompresses the resulting image before calling
 * back. The singleton's fields (pending, flowType, flowParam, exerciseCount, faceToken) are shared
 * by every caller.
 */
package app.face.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meldavik.live.MeldavikHelper;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.basface.BASMainActivity;
import com.icbc.bas.face.base.Result;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.main.BASFaceConfig;
import com.icbc.bas.face.utils.BASFaceHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import dialog.AlertDialogs;
import ewallet.sdk.common.ui.image.BitmapCompressor;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.logging.ToastUtils;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import app.identity.auth.SignVerifier;

/**
 * One instance is shared through getInstance, so flow settings written by one caller through
 * setFlow are seen by the next call to queryFaceConfig.
 */
public class FaceVerifier {

    private String faceToken;
    private int exerciseCount = -1000; //-1000 表示未指定，使用服务端配置的次数
    /**
     * When true, the next face start shows a confirm dialog built from flowType and flowParam
     * first; it is cleared before that dialog appears, so each setFlow(true, ...) leads to at most
     * one dialog.
     */
    private boolean pending;
    private String flowType, flowParam;

    /**
     * isSuccess with res holding the Base64 image and isSecurity true means a capture finished;
     * success with an empty res and isSecurity false means no capture was needed.
     */
    public interface FaceResultCallback {
        void onResult(boolean isSuccess, String res, boolean isSecurity, String errorCode, String errorMessage);
    }

    /**
     * The holder class is initialised by the JVM only on the first getInstance call, which creates
     * the single instance lazily without explicit locking.
     */
    private static class InstanceHolder {
        private static final FaceVerifier INSTANCE = new FaceVerifier();
        private static FaceVerifier getInstance() {
            return INSTANCE;
        }
    }

    public static FaceVerifier getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Must be called before queryFaceConfig for the dialog to appear; flowType is later compared
     * with equals, so it is expected to be set whenever pending is true.
     */
    public void setFlow(boolean pending, String flowType, String flowParam) {
        this.pending = pending;
        this.flowType = flowType;
        this.flowParam = flowParam;
    }

    /**
     * type is the motion count or mode chosen in queryFaceConfig and is passed unchanged down to
     * the engine setup in startMeldavikFace.
     */
    private void runFace(final int type, final Activity activity, final FaceResultCallback callback) {
        if (pending) {
            pending = false;
            SignVerifier.getInstance().dismissLoading();
            // Only this one flowType value pauses the app-wide flag while the dialog is open; both
            // dialog buttons reset it to false.
            if (flowType.equals("\u66f4\u65b0\u96c4\u5b89\u6570\u5b57\u8eab\u4efd\u64cd\u4f5c\u524d")) {
                AppConfig2.isPaused = true;
            }

            AlertDialogs.showTwoButtonDialog(activity, flowType, flowParam, "",
                    true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            AppConfig2.isPaused = false;
                            // Confirming starts the check with execFace true, which
                            // startMeldavikFace forwards as execCheckFlowBeforeInvoke; cancelling
                            // never invokes the callback.
                            startFaceWithCallback(activity, type, callback, true);
                        }

                        @Override
                        public void onCancel() {
                            AppConfig2.isPaused = false;
                        }
                    });
        } else {
            // With no pending flow the check starts directly and execFace is false.
            startFaceWithCallback(activity, type, callback, false);
        }
    }

    /**
     * queryNow and jsonObject go straight to SignVerifier.requestSignAndDismiss against the
     * faceSwipingGet endpoint; the response decides whether a live check runs at all.
     */
    public void queryFaceConfig(final Activity activity, JSONObject jsonObject, final FaceResultCallback callback, boolean queryNow) {
        SignVerifier.getInstance().requestSignAndDismiss(activity, queryNow, false, ApiEndpoints.faceSwipingGet,
                jsonObject, null, new SignVerifier.ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject resJson, JSONObject reqJson) {
                        int type, validTime;
                        validTime = resJson.optInt("validTime");
                        // A locally set exerciseCount overrides the server value; with the default
                        // -1000 the server's expercisesNum is used, and optInt gives 0 when that
                        // key is absent.
                        type = exerciseCount == -1000 ? resJson.optInt("expercisesNum") : exerciseCount;
                        // Only -1 skips the check: for example expercisesNum 1 gives type 1, which
                        // leads to runFace, while expercisesNum -1 reports success without any
                        // capture.
                        boolean hasExerciseCount = type != -1;
                        boolean hasValidTime = validTime > 0;
                        if (hasExerciseCount) {
                            if (hasValidTime) {
                                // validTime is compared against a difference of currentTimeMillis
                                // values, so it is read as milliseconds: a start 10000 ms ago with
                                // validTime 5000 gives 10000 >= 5000, so the check runs again.
                                if (System.currentTimeMillis() - AppConfig2.startTime >= validTime) {
                                    //不在有效期内
                                    runFace(type, activity, callback);
                                } else {
                                    pending = false;
                                    if (callback != null) {
                                        //在有效期内
                                        callback.onResult(true, "", false, "", "");
                                    }
                                }
                            } else {
                                //无有效期限制
                                runFace(type, activity, callback);
                            }
                        } else {
                            //可继续执行
                            pending = false;
                            if (callback != null) {
                                callback.onResult(true, "", false, "", "");
                            }
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMessage) {
                        // Only when no local exerciseCount is set does a failed config request
                        // fall back to a check with type 2; otherwise the error ends here and the
                        // callback is not called.
                        if (exerciseCount == -1000) {
                            if (pending) {
                                pending = false;
                                SignVerifier.getInstance().dismissLoading();
                                AlertDialogs.showTwoButtonDialog(activity, flowType, flowParam, "",
                                        true, new AlertDialogs.ConfirmCancelListener() {
                                            @Override
                                            public void onConfirm() {
                                                // Unlike runFace, this fallback dialog leaves
                                                // AppConfig2.isPaused untouched in both buttons.
                                                startFaceWithCallback(activity, 2, callback, true);
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            } else {
                                startFaceWithCallback(activity, 2, callback, false);
                            }
                        }
                    }
                });
    }

    /**
     * Both outcomes dismiss the SignVerifier loading indicator before reporting, so a caller's
     * spinner closes whatever the result.
     */
    private void startFaceWithCallback(final Activity activity, final int type, final FaceResultCallback callback, boolean execFace) {
        FaceVerifier.this.startMeldavikFace(activity, type, new MeldavikHelper.IBASFaceCallback() {
                    @Override
                    public void onBASFaceCallbackSuccess(Activity faceActivity, String s) {
                        SignVerifier.getInstance().dismissLoading();
                        // s is the image path returned by the engine; quality 100 keeps this first
                        // pass from adding loss, and the filter below rejects empty paths and .gif
                        // files.
                        ImageCompressor2.with(activity).load(s).setQuality(100)
                                .filter(new CompressPredicate() {
                                    @Override
                                    public boolean accept(String s) {
                                        return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                                    }
                                })
                                .setListener(new CompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // A successful capture restores the default so the next
                                        // query uses the server's motion count again.
                                        exerciseCount = -1000;
                                        // The compressed file is decoded, compressed again at
                                        // quality 80 and Base64-encoded; this string is the res
                                        // value given to the callback.
                                        String facePic = BitmapUtils.toBase64(BitmapCompressor.compress(BitmapFactory.decodeFile
                                                (file.getAbsolutePath()), 80, true));
                                        if (callback != null) {
                                            callback.onResult(true, facePic, true, "", "");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (callback != null) {
                                            // A compression failure reports success false with
                                            // empty error codes and the throwable's message, or an
                                            // empty message when none is given.
                                            callback.onResult(false, "", false, "", e != null ? e.getMessage() : "");
                                        }
                                    }
                                })
                                .launch();
                    }

                    @Override
                    public void onBASFaceCallbackFail(final Activity activity, final String s, final String s1) {
                        SignVerifier.getInstance().dismissLoading();
                        ToastUtils.showText(s1);
                        if (callback != null) {
                            callback.onResult(false, "", false, s, s1);
                        }
                    }
                }, execFace);
    }

    /**
     * 启动活体检测：isBankFaceSDK 为 "0" 时使用 Meldavik，否则先认证再使用 BAS 活体检测
     *
     * @param activity                  Activity
     * @param pType                     int 动作类型
     * @param iBasFaceCallback          MeldavikHelper
     * @param execCheckFlowBeforeInvoke boolean
     */
    public void startMeldavikFace(final Activity activity,
                          final int pType,
                          final MeldavikHelper.IBASFaceCallback iBasFaceCallback,
                          boolean execCheckFlowBeforeInvoke) {
        // Any isBankFaceSDK value other than "0", including null, takes the BAS path; the Meldavik
        // branch runs only for exactly "0".
        if (!"0".equals(XaidApplication.isBankFaceSDK)) {
            // The BAS check is started only after LiveAuthClient reports success, always with
            // request code 52; an auth failure goes straight to onBASFaceCallbackFail with its
            // code and message.
            LiveAuthClient.getInstance().authenticate(activity, new LiveAuthClient.AuthCallback() {
                @Override
                public void onSuccess() {
                    SignVerifier.getInstance().dismissLoading();
                    startBasLiveCheck(activity, pType, 52, iBasFaceCallback);
                }

                @Override
                public void onFailure(Activity activity, String code, String msg) {
                    SignVerifier.getInstance().dismissLoading();
                    iBasFaceCallback.onBASFaceCallbackFail(activity, code, msg);
                }
            }, execCheckFlowBeforeInvoke);
        } else {
            // The default parameter block is used for every pType not matched by the switch, such
            // as the 2 used by the config error fallback.
            String pActionList;
            pActionList = "<param>" +
                    "<imgWidth>480</imgWidth>" +
                    "<imgHeight>640</imgHeight>" +
                    "<imgCompress>85</imgCompress>" +
                    "<pupilDistMin>70</pupilDistMin>" +
                    "<pupilDistMax>130</pupilDistMax>" +
                    "<isAudio>1</isAudio>" +
                    "<timeOut>15</timeOut>" +
                    "<deviceIdx>0</deviceIdx>" +
                    "<headLeft>5</headLeft>" +
                    "<headRight>5</headRight>" +
                    "<headLow>5</headLow>" +
                    "<headHigh>5</headHigh>" +
                    "<eyeDegree>10</eyeDegree>" +
                    "<mouthDegree>8</mouthDegree>" +
                    "<shakeDegree>30</shakeDegree>" +
                    "<confidence>20</confidence>" +
                    "<isLog>1</isLog>" +
                    "<actionList>1278</actionList>" +
                    "<actionOrder>1*</actionOrder>" +
                    "</param>";

            // The three blocks share every parameter except actionList and actionOrder, so a new
            // mode needs its own full copy of the XML.
            switch (pType) {
                case 1:
                    pActionList = "<param>" +
                            "<imgWidth>480</imgWidth>" +
                            "<imgHeight>640</imgHeight>" +
                            "<imgCompress>85</imgCompress>" +
                            "<pupilDistMin>70</pupilDistMin>" +
                            "<pupilDistMax>130</pupilDistMax>" +
                            "<isAudio>1</isAudio>" +
                            "<timeOut>15</timeOut>" +
                            "<deviceIdx>0</deviceIdx>" +
                            "<headLeft>5</headLeft>" +
                            "<headRight>5</headRight>" +
                            "<headLow>5</headLow>" +
                            "<headHigh>5</headHigh>" +
                            "<eyeDegree>10</eyeDegree>" +
                            "<mouthDegree>8</mouthDegree>" +
                            "<shakeDegree>30</shakeDegree>" +
                            "<confidence>20</confidence>" +
                            "<isLog>1</isLog>" +
                            "<actionList>1278</actionList>" +
                            "<actionOrder>1</actionOrder>" +
                            "</param>";
                    break;
                case 0:
                    pActionList = "<param>" +
                            "<imgWidth>480</imgWidth>" +
                            "<imgHeight>640</imgHeight>" +
                            "<imgCompress>85</imgCompress>" +
                            "<pupilDistMin>70</pupilDistMin>" +
                            "<pupilDistMax>130</pupilDistMax>" +
                            "<isAudio>1</isAudio>" +
                            "<timeOut>15</timeOut>" +
                            "<deviceIdx>0</deviceIdx>" +
                            "<headLeft>5</headLeft>" +
                            "<headRight>5</headRight>" +
                            "<headLow>5</headLow>" +
                            "<headHigh>5</headHigh>" +
                            "<eyeDegree>10</eyeDegree>" +
                            "<mouthDegree>8</mouthDegree>" +
                            "<shakeDegree>30</shakeDegree>" +
                            "<confidence>20</confidence>" +
                            "<isLog>1</isLog>" +
                            "<actionList>A</actionList>" +
                            "<actionOrder>A</actionOrder>" +
                            "</param>";
                    break;
            }
            // faceToken, PathConfig.imagePath and the credentials are passed with the XML to the
            // engine, and the caller's callback receives its success path or failure codes.
            MeldavikHelper.getInstance().startMeldaVikFace(activity, pActionList, faceToken,
                    PathConfig.imagePath, "MELDAVIK_USERNAME_PLACEHOLDER", "MELDAVIK_PASSWORD_PLACEHOLDER",
                    iBasFaceCallback, execCheckFlowBeforeInvoke);
            // The token is cleared after each launch, so a token is passed to Meldavik for one
            // start only.
            faceToken = "";
        }
    }

    /**
     * Builds the BAS config JSON from a fixed literal plus a motionCount chosen from pType, then
     * starts BASMainActivity through BASFaceHelper with the given request code.
     */
    public static void startBasLiveCheck(final Activity activity, int pType, int requestCode,
                                          final MeldavikHelper.IBASFaceCallback callback) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject("{\"motionWeight\": [1, 1, 1, 1], " +
                    "\"motionTimeout\":20,\"alignCountDownEnable\":1,\"isRecording\":0," +
                    "\"tipsEnable\":1,\"soundEnable\":1,\"language\":0,\"cameraFacing\":1}");
            // Mapping: pType 2 gives 2 motions, 1 and 0 give 1, and any other value, such as 5,
            // also gives 2.
            if (pType == 2) {
                jsonObject.put("motionCount", 2);
            } else {
                if (pType == 1) {
                    jsonObject.put("motionCount", 1);
                } else {
                    if (pType == 0) {
                        jsonObject.put("motionCount", 1);
                    } else {
                        jsonObject.put("motionCount", 2);
                    }
                }
            }
            BASFaceHelper.getInstance().startLiveCheckService(activity, BASMainActivity.class,
                    new BASFaceConfig(jsonObject.toString()), requestCode,
                    new ILiveCheckCallback() {
                        @Override
                        public boolean onCaptureSuccess(Context context, Result result) {
                            // Error code 0 counts as success and forwards the image path; any
                            // other code is passed on as a string together with the result's
                            // message.
                            if (result.getErrorCode() == 0) {
                                String str = result.getImagePath();
                                callback.onBASFaceCallbackSuccess(activity, str);
                            } else {
                                int code = result.getErrorCode();
                                callback.onBASFaceCallbackFail(activity, String.valueOf(code), result.getErrorMessage());
                            }
                            return false;
                        }
                    });
        } catch (JSONException e) {
            // A parse failure of the fixed JSON is only printed, and the callback is never invoked
            // in that case.
            e.printStackTrace();
        }

    }
}
