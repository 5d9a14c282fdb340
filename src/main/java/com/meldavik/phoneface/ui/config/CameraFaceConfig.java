/*
 * Holds the settings for a face-camera liveness session as plain mutable public fields: output
 * image size and compression, audio and logging switches, eye-distance and action thresholds,
 * occlusion and hack thresholds, timeouts, camera choice and the list of actions to check. Most
 * fields also have a getter and setter pair that read or write them directly. Every setter only
 * assigns, except setCheckActionList, which also recomputes mAction. Several static constants
 * repeat instance defaults as named values, but the getters return the instance fields.
 */
package com.meldavik.phoneface.ui.config;

import java.util.ArrayList;
import java.util.List;

public class CameraFaceConfig {
    // 动作判断的配置默认值 用于初始值
    public static final int FRONT_TURNED_MAX = 14;
    public static final int FRONT_TURNED_MIN = -2;
    public static final int DISTANCE_EYES_MIN = 70;
    public static final int DISTANCE_EYES_MAX = 130;
    public static final int CLOSE_EYE_DEGREE = 10;
    public static final int MOUTH_DEGREE = 8;
    public static final int TURNED_DEGREE = 5;
    public static final int NOD_DEGREE = 4;

    /**
     * The mFront* instance fields do not take these values or FRONT_TURNED_MAX/MIN as their
     * starting values; they start at Java's default 0 until their setters are called.
     */
    public static final int FRONT_EYE_DEGREE = 3;
    public static final int FRONT_MOUTH_DEGREE = 20;


    /**
     * Both hold 5, the same number as the mTurnLeftDegree and mTurnRightDegree defaults.
     */
    public static final int YAW_LEFT_DEGREE = 5;
    public static final int YAW_RIGHT_DEGREE = 5;


    /**
     * CONFIDENCE equals the mConfidence default; TIME_OUT_DELAY_S is a long like mTimeoutS and
     * holds its default of 20.
     */
    public static final int CONFIDENCE = 200;
    public static final long TIME_OUT_DELAY_S = 20;

    /**
     * 输出人脸截图的宽度
     */
    public int mImgWidth = 480;

    /**
     * 输出人脸截图的高度
     */
    public int mImgHeight = 640;


    /**
     * 是否需要语音提示 default is  true
     */
    public boolean isAudio = true;

    /**
     * 识别图片质量，默认值0
     **/
    public int mDefinitionAsk = 0;

    /**
     * 是否加密
     */
    public boolean isEncrypt = false;
    /**
     * Values for cameraId, which starts at CAMERA_FRONT (0); setCameraId accepts any int, so only
     * 0 and 1 match a named constant.
     */
    public static final int CAMERA_FRONT = 0;
    public static final int CAMERA_BACK = 1;
    /**
     * 是否启动网络模式
     */
    public boolean isNetMode;

    //动作检测
    /**
     * 最小瞳距
     */
    public int mDistanceEyesMin = 70;

    /**
     * 最大瞳距
     */
    public int mDistanceEyesMax = 130;

    /**
     * 闭眼阈值
     */
    public int mCloseEyeDegree = 10;

    /**
     * 张嘴阈值
     */
    public int mOpenMouthDegree = 8;

    /**
     * 向左转动阈值
     */
    public int mTurnLeftDegree = 5;

    /**
     * 向右转动阈值
     */
    public int mTurnRightDegree = 5;

    /**
     * 点头阈值
     */
    public int mNodDegree = 4;

    /**
     * 抬头阈值
     */
    public int mNodUpDegree = 4;

    /**
     * 低头阈值
     */
    public int mNodDownDegree = 4;

    /**
     * 摇头阈值
     */
    public int mTurnedDegree = 5;

    /**
     * 摇晃阈值
     */
    public int mShakeDegree = 70;

    /**
     * 摇晃缓存个数
     */
    public int mShakeCacheNum = 7;

    /**
     * 正脸的各个属性
     */

    public int mFrontEyeDegree, mFrontTurnedMaxDegree, mFrontTurnedMinDegree, mFrontMouthDegree;
    /**
     * 自动结束时间
     */
    public long mTimeoutS = 20L;

    /*****************************算法配置******************************/
    /**
     * 输出图片压缩
     **/
    public int mImgCompress = 85;
    /**
     * 是否需要输出log
     */
    public boolean isLog = true;

    /**
     * 无人脸超时时间
     */
    public int mNoFaceTime = 200;

    /**
     * 出错后是否继续检测
     */

    public boolean isErrorContinueDetect = true;
    /**
     * 人脸ID、攻击、遮挡、活体、摇晃检测开关
     */
    public boolean isDetectFaceId = true, isHackDetect = true, isOcclusionDetect = true, isCheckLive = true, isShakeDetect = true;
    /**
     * 镜框检测阈值
     **/


    public int mOcclusionGlassesThreshold = 50;
    /**
     * 口罩检测阈值
     **/
    public int mOcclusionMaskThreshold = 50;
    /**
     * 墨镜检测阈值
     **/
    public int mOcclusionSunglassesThreshold = 50;
    /**
     * 口罩检测阈值
     **/
    public int mMaskThreshold = 15;
    /**
     * 攻击检测阈值
     **/
    public int mHackThreshold = 34;

    /**
     * These three strings and faceId have no initializer and stay null until set; nothing in this
     * class parses or checks mActionList or mActionOrder.
     */
    public String mEncryptKey, mActionList, mActionOrder;
    /**
     * Both start false; isRandomCheck is written by setIsRandomCheck and has no getter, so it is
     * read through the public field.
     */
    public boolean isSingle, isRandomCheck;
    public int mInterfaceType;
    /**
     * Same starting value as CONFIDENCE; getConfidence and setConfidence read and write it
     * directly.
     */
    public int mConfidence = 200;

    public int getConfidence() {
        return mConfidence;
    }

    public void setConfidence(int confidence) {
        mConfidence = confidence;
    }

    /**
     * Reads the cameraId field declared further down; Java allows this, and that field already
     * holds CAMERA_FRONT when the constructor body runs.
     */
    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int cameraId = CAMERA_FRONT;
    public String faceId;
    /** 活体角度检测 默认 角度7 */
    public int mLimitYaw;
    /** 活体角度检测 默认 角度10 */
    public int mLimitPitch;
    /** 活体角度检测 默认 角度12 */
    public int mLimitRoll;
    /**
     * Starts at 2; setActived stores any int without a range check.
     */
    public int mActived = 2;

    /**
     * 活体动作组
     */
    public List<Integer> mCheckActionList;
    /**
     *动作数量
     */
    public int mAction;


    /**
     * Fills in the values that have no field initializer: the yaw, pitch and roll limits, plus a
     * one-element action list holding 1.
     */
    public CameraFaceConfig() {
        mCheckActionList = new ArrayList<>();
        mLimitYaw = 7;
        mLimitPitch = 10;
        mLimitRoll = 12;
        mCheckActionList.add(1);
        // Derived from the list size rather than set to a literal, so it equals 1 here; it is not
        // kept in step if the list is later changed in place (see getCheckActionList).
        mAction = mCheckActionList.size();
    }

    /**
     * Returns the stored count, which can differ from getCheckActionList().size() after setAction
     * or after an in-place change to the list.
     */
    public int getAction() {
        return mAction;
    }
    public int getImgWidth() {
        return mImgWidth;
    }

    public int getImgHeight() {
        return mImgHeight;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public int getDefinitionAsk() {
        return mDefinitionAsk;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public boolean isNetMode() {
        return isNetMode;
    }

    public int getDistanceEyesMin() {
        return mDistanceEyesMin;
    }

    public int getDistanceEyesMax() {
        return mDistanceEyesMax;
    }

    public int getCloseEyeDegree() {
        return mCloseEyeDegree;
    }

    public int getOpenMouthDegree() {
        return mOpenMouthDegree;
    }

    public int getTurnLeftDegree() {
        return mTurnLeftDegree;
    }

    public int getTurnRightDegree() {
        return mTurnRightDegree;
    }

    public int getNodDegree() {
        return mNodDegree;
    }

    public int getNodUpDegree() {
        return mNodUpDegree;
    }

    public int getNodDownDegree() {
        return mNodDownDegree;
    }

    public int getTurnedDegree() {
        return mTurnedDegree;
    }

    public int getShakeDegree() {
        return mShakeDegree;
    }

    public int getShakeCacheNum() {
        return mShakeCacheNum;
    }

    public int getFrontEyeDegree() {
        return mFrontEyeDegree;
    }

    public int getFrontTurnedMaxDegree() {
        return mFrontTurnedMaxDegree;
    }

    public int getFrontTurnedMinDegree() {
        return mFrontTurnedMinDegree;
    }

    public int getFrontMouthDegree() {
        return mFrontMouthDegree;
    }

    /**
     * Returns a long; the default is 20, the same as TIME_OUT_DELAY_S.
     */
    public long getTimeoutS() {
        return mTimeoutS;
    }

    public int getImgCompress() {
        return mImgCompress;
    }

    public boolean isLog() {
        return isLog;
    }

    public int getNoFaceTime() {
        return mNoFaceTime;
    }

    public boolean isErrorContinueDetect() {
        return isErrorContinueDetect;
    }

    public boolean isDetectFaceId() {
        return isDetectFaceId;
    }

    public boolean isHackDetect() {
        return isHackDetect;
    }

    public boolean isOcclusionDetect() {
        return isOcclusionDetect;
    }

    public int getOcclusionGlassesThreshold() {
        return mOcclusionGlassesThreshold;
    }

    public int getOcclusionMaskThreshold() {
        return mOcclusionMaskThreshold;
    }

    public int getOcclusionSunglassesThreshold() {
        return mOcclusionSunglassesThreshold;
    }

    public int getMaskThreshold() {
        return mMaskThreshold;
    }

    public int getHackThreshold() {
        return mHackThreshold;
    }

    public boolean isCheckLive() {
        return isCheckLive;
    }

    public boolean isShakeDetect() {
        return isShakeDetect;
    }

    public int getActived() {
        return mActived;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    public String getActionList() {
        return mActionList;
    }

    public String getActionOrder() {
        return mActionOrder;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public int getInterfaceType() {
        return mInterfaceType;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements changes this
     * config but leaves mAction unchanged: on a fresh config, getCheckActionList().add(2) gives a
     * list size of 2 while getAction() still returns 1.
     */
    public List<Integer> getCheckActionList() {
        return mCheckActionList;
    }

    public int getLimitYaw() {
        return mLimitYaw;
    }

    public int getLimitPitch() {
        return mLimitPitch;
    }

    public int getLimitRoll() { return mLimitRoll;}

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    /**
     * Overrides the count without touching mCheckActionList; a later setCheckActionList call
     * replaces it with the new list's size.
     */
    public void setAction(int mAction) {
        this.mAction = mAction;
    }

    public void setImgWidth(int imgWidth) {
        mImgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        mImgHeight = imgHeight;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public void setDefinitionAsk(int definitionAsk) {
        mDefinitionAsk = definitionAsk;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public void setIsNetMode(boolean isNetMode) {
        this.isNetMode = isNetMode;
    }

    /**
     * Stores the value as given; nothing here compares it with mDistanceEyesMax, and no setter in
     * this class checks range or sign.
     */
    public void setDistanceEyesMin(int distanceEyesMin) {
        mDistanceEyesMin = distanceEyesMin;
    }

    public void setDistanceEyesMax(int distanceEyesMax) {
        mDistanceEyesMax = distanceEyesMax;
    }

    public void setCloseEyeDegree(int closeEyeDegree) {
        mCloseEyeDegree = closeEyeDegree;
    }

    public void setOpenMouthDegree(int openMouthDegree) {
        mOpenMouthDegree = openMouthDegree;
    }

    public void setTurnLeftDegree(int turnLeftDegree) {
        mTurnLeftDegree = turnLeftDegree;
    }

    public void setTurnRightDegree(int turnRightDegree) {
        mTurnRightDegree = turnRightDegree;
    }

    public void setNodDegree(int nodDegree) {
        mNodDegree = nodDegree;
    }

    public void setNodUpDegree(int nodUpDegree) {
        mNodUpDegree = nodUpDegree;
    }

    public void setNodDownDegree(int nodDownDegree) {
        mNodDownDegree = nodDownDegree;
    }

    public void setTurnedDegree(int turnedDegree) {
        mTurnedDegree = turnedDegree;
    }

    public void setShakeDegree(int shakeDegree) {
        mShakeDegree = shakeDegree;
    }

    public void setShakeCacheNum(int shakeCacheNum) {
        mShakeCacheNum = shakeCacheNum;
    }

    public void setFrontEyeDegree(int frontEyeDegree) {
        mFrontEyeDegree = frontEyeDegree;
    }

    public void setFrontTurnedMaxDegree(int frontTurnedMaxDegree) {
        mFrontTurnedMaxDegree = frontTurnedMaxDegree;
    }

    public void setFrontTurnedMinDegree(int frontTurnedMinDegree) {
        mFrontTurnedMinDegree = frontTurnedMinDegree;
    }

    public void setFrontMouthDegree(int frontMouthDegree) {
        mFrontMouthDegree = frontMouthDegree;
    }

    /**
     * Takes a long to match mTimeoutS; an int argument widens automatically.
     */
    public void setTimeoutS(long timeoutS) {
        mTimeoutS = timeoutS;
    }

    public void setImgCompress(int imgCompress) {
        mImgCompress = imgCompress;
    }

    public void setLog(boolean log) {
        isLog = log;
    }

    public void setNoFaceTime(int noFaceTime) {
        mNoFaceTime = noFaceTime;
    }

    public void setErrorContinueDetect(boolean errorContinueDetect) {
        isErrorContinueDetect = errorContinueDetect;
    }

    public void setDetectFaceId(boolean detectFaceId) {
        isDetectFaceId = detectFaceId;
    }

    public void setHackDetect(boolean hackDetect) {
        isHackDetect = hackDetect;
    }

    public void setOcclusionDetect(boolean occlusionDetect) {
        isOcclusionDetect = occlusionDetect;
    }

    public void setOcclusionGlassesThreshold(int occlusionGlassesThreshold) {
        mOcclusionGlassesThreshold = occlusionGlassesThreshold;
    }

    public void setOcclusionMaskThreshold(int occlusionMaskThreshold) {
        mOcclusionMaskThreshold = occlusionMaskThreshold;
    }

    public void setOcclusionSunglassesThreshold(int occlusionSunglassesThreshold) {
        mOcclusionSunglassesThreshold = occlusionSunglassesThreshold;
    }

    public void setMaskThreshold(int maskThreshold) {
        mMaskThreshold = maskThreshold;
    }

    public void setHackThreshold(int hackThreshold) {
        mHackThreshold = hackThreshold;
    }

    public void setCheckLive(boolean checkLive) {
        isCheckLive = checkLive;
    }

    public void setShakeDetect(boolean shakeDetect) {
        isShakeDetect = shakeDetect;
    }

    public void setActived(int actived) {
        mActived = actived;
    }

    public void setEncryptKey(String encryptKey) {
        mEncryptKey = encryptKey;
    }

    public void setActionList(String actionList) {
        mActionList = actionList;
    }

    public void setActionOrder(String actionOrder) {
        mActionOrder = actionOrder;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    /**
     * Writes isRandomCheck; because it has no matching getter, readers use the public field.
     */
    public void setIsRandomCheck(boolean randomCheck) {
        isRandomCheck = randomCheck;
    }

    public void setInterfaceType(int interfaceType) {
        mInterfaceType = interfaceType;
    }

    /**
     * Stores the caller's list by reference and recomputes mAction from it; for example, a
     * three-element list gives mAction = 3.
     */
    public void setCheckActionList(List<Integer> checkActionList) {
        mCheckActionList = checkActionList;
        // If checkActionList is null, this size() call throws NullPointerException; by then
        // mCheckActionList has already been set to null, while mAction keeps its old value.
        mAction = mCheckActionList.size();
    }

    /**
     * These three limit setters replace the constructor's defaults of 7, 10 and 12 with any int.
     */
    public void setLimitYaw(int mLimit) {
        mLimitYaw = mLimit;
    }

    public void setLimitPitch(int mLimit) {
        mLimitPitch = mLimit;
    }

    public void setLimitRoll(int mLimit) {
        mLimitRoll = mLimit;
    }

}
