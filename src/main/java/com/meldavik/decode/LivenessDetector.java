/*
 * Runs a face liveness check on camera frames that arrive as handler messages. Each NV21 frame is
 * rotated and converted to BGR24, then passed to the face SDK, and a face that passes the quality
 * queries is checked for area, distance and pose before the current action's check runs. The
 * actions form a list that starts with step 12 (checkLiveness) and continues with the configured
 * actions; each passed action stores a frame and advances the list through resetAndRestart. When
 * the list is empty, packAndSend crops and JPEG-encodes the stored frames and sends them to the
 * camera handler, while a TimerThread counts seconds down in parallel and reports timeouts. The
 * methods share all their state through fields, so the order of steps inside processFrame matters.
 */
package com.meldavik.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldavik.Constants;
import sdk.core.lib.executor.TaskExecutor;
import com.meldavik.phoneface.common.executor.TaskExecutorBuilder;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.yuvtorgb.ImageNdk;
import com.meltavik.face.FaceAttr;
import com.meltavik.face.SsDuck;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The default Handler constructor binds it to the looper of the thread that builds it, so frame
 * handling, including its sleeps, runs on that thread; TimerThread reads and writes
 * remainingSeconds, lastFaceTime and the log from its own thread.
 */
public final class LivenessDetector extends Handler
{
    public static final String TAG = "a";

    /**
     * Receives every outgoing message (codes 2, 3, 8, 11, 12, 13, 14 and 15) and runs the posted
     * callback Runnables.
     */
    public final CameraFaceHandler cameraHandler;
    public ICameraView cameraView;
    public CameraFaceConfig config;
    public CameraFaceCallback callback;

    /**
     * Monitor that TimerThread holds for its whole countdown loop, so a newly started timer waits
     * until the previous one has left its loop.
     */
    public final byte[] lock = new byte[0];

    /**
     * Frame width and height, passed to the native converter as its size array and later used for
     * cropping.
     */
    public int[] imageSize = new int[2];
    /**
     * BGR24 work buffer, allocated on the first frame and overwritten by every conversion, so
     * anything kept across frames must be copied out of it.
     */
    public byte[] rgbBuffer = null;
    /**
     * Copy of the best frame picked during the current action; checkPose and checkPoseStable store
     * it instead of the live buffer when it is set.
     */
    public byte[] snapshotBuffer = null;

    /**
     * Pose limits in degrees for the frontal checks, replaced from the config in the constructor.
     */
    public int limitYaw = 7, limitPitch = 7, limitRoll = 7;
    
    /**
     * Detection time of in-limit frames added up; checkLiveness goes on at 600 ms and
     * checkCloseEye at 1000 ms.
     */
    public long faceHoldMs = 0, eyeHoldMs = 0;
    /**
     * Time spent converting and detecting the last frame, used as that frame's duration by the
     * hold-time checks.
     */
    public long frameCostMs;

    /**
     * Repeat counts per state, read by setState: a state is reported to the callback only while
     * its count is zero.
     */
    public int faceFarCount, faceNearCount, faceOutOfRectCount, angleErrorCount;
    public int occludedCount, successCount, liveCount;

    /**
     * Sliding windows of landmark coordinates for the shake tests, holding at most shakeCacheNum
     * entries after each test; they are cleared on pose errors and when the face leaves the
     * allowed area.
     */
    public Queue<Integer> xQueue = new LinkedList<>();
    public Queue<Integer> yQueue = new LinkedList<>();
    /**
     * Last variances from checkShakeXY, kept for the log line.
     */
    public double xVariance, yVariance;
    /**
     * Static, so each new detector overwrites the window size and variance limit from its config,
     * and all instances share the latest values.
     */
    public static int shakeCacheNum = 7;
    public static int shakeDegree = 70;
    public boolean shakeDetect = false;

    /**
     * Read once at construction; convertFrame asks the camera manager for the orientation again on
     * every frame.
     */
    public int orientation;

    /**
     * Action code being checked, the head of actionList once initActions has run; detectAction
     * dispatches on it.
     */
    public int currentAction = -1;

    /**
     * Set by checkFaceDistance on each face frame and cleared after the result is sent;
     * packAndSend stops early while it is null.
     */
    public Result result = null;
    public List<Integer> actionList = new ArrayList<>();

    /**
     * Counts for the action states, zeroed by resetCounters so that each action prompt can be
     * reported again.
     */
    public int action1Count, action5Count, action6Count;
    public int action2Count, action4Count, action7Count, action8Count;
    public int action3Count;

    /**
     * Cleared by message 1, after which handleMessage drops every message.
     */
    public boolean running = true;
    /**
     * Has a different meaning in different checks: zero tells checkPose to reseed its range, while
     * checkLiveness and captureStableFrame use it as a run of good frames; many warning paths
     * reset it.
     */
    public int stableCount = 0;
    /**
     * Set together with ready once all actions have passed; packAndSend finishes the run only when
     * both are true, and startTimer refuses to start a timer after that.
     */
    public boolean captured = false;
    public boolean ready = false;
    /**
     * Set when the result is sent; handleMessage then ignores frame messages.
     */
    public boolean finished = false;
    /**
     * Becomes true on the first checkLiveness pass; from then on startTimer loads the configured
     * timeout and losing the face restarts detection.
     */
    public boolean timerEnabled = false;

    /**
     * Counts of too-near and too-far frames since the last frame that reached detectAction; at
     * three, state 10 or 9 is reported.
     */
    public int nearCount = 0, farCount = 0;
    /**
     * Frames kept for the result, one per passed action; the list is cleared and set to null once
     * the result is sent.
     */
    public ArrayList<byte[]> frameBuffers = new ArrayList<>();
    public FaceAttr faceAttr = new FaceAttr();

    /**
     * lastTakeTime spaces out restartDetect calls and is stamped on every face frame; lastFaceTime
     * tells the timer whether a face was seen in the last 500 ms when time runs out.
     */
    public long lastTakeTime = -1, lastFaceTime = 0;
    /**
     * Times at which the tracked range last reached its maximum and its minimum; an action passes
     * only if these are at most 3000 ms apart.
     */
    public long maxTimeMs = 0, minTimeMs = 0;
    /**
     * Start of a one-second pause after a take or a warning, during which checkFaceDistance skips
     * frames; -1 means no pause.
     */
    public long actionStartTime = -1;

    /**
     * Region in converted-image pixels that the face rectangle must lie in, 360 by 480;
     * convertFrame swaps in rotatedRect, 480 by 480, for orientations 0 and 180.
     */
    public Rect allowedRect = new Rect(60, 80, 420, 560);
    public Rect rotatedRect = new Rect(80, 0, 560, 480);

    /**
     * Set when detection restarts after a face loss or a face ID change; unless
     * errorContinueDetect is on, processFrame then ignores all frames.
     */
    public boolean restarted = false;
    /**
     * While true, detectAction reports the current action again on each frame; pose and occlusion
     * warnings clear it, and the next frame within the limits sets it again.
     */
    public boolean actionActive = true;

    /**
     * Tracked range: [0] is the maximum and [1] the minimum, and checkPoseStable also uses [2] and
     * [3] as the maximum and minimum of its second value.
     */
    public int[] rangeBounds;
    /**
     * Minimum time in ms between restarts, loaded from the config.
     */
    public int noFaceTime = 100;
    /**
     * Face ID recorded at the last checkLiveness pass; while it is -1 the face ID change test in
     * processFrame does not apply.
     */
    public int lastFaceId = -1;

    /**
     * Counts frames at or above the hack threshold; once it passes 20, each further such frame
     * sends message 11.
     */
    public int hackCount = 0;
    /**
     * Frames without sunglasses or mask detection since the last detection; checkLiveness needs 10
     * of them.
     */
    public int occlusionCount = 0;
    public int remainingSeconds;
    /**
     * Both start at the default timeout in whole seconds, for example 30000 ms gives 30;
     * startTimer replaces them with the configured timeout once timerEnabled is set.
     */
    public int totalSeconds = remainingSeconds = (int) (Constants.TIME_OUT_DELAY_MS / 1000L);
    public SsDuck faceSdk;
    public TaskExecutor executor;
    /**
     * Current countdown thread, replaced by startTimer and cleared by stopTimer.
     */
    public TimerThread timerThread;
    public CameraManager cameraManager;

    /**
     * SimpleDateFormat is not thread-safe, so appendLog formats under its monitor; the timer
     * thread calls appendLog too.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    public StringBuffer logBuffer = new StringBuffer();

    /**
     * Scores of the current snapshot. The start value 100 lies above the small angles the checks
     * look for, so the first candidate frame wins; each passed action sets the yaw and nod scores
     * back to 100.
     */
    public int bestYawDegree = 100, bestNodDegree = 100, bestEyeDegree = 0, bestMouthDegree = 100;

    public LivenessDetector(ICameraView fragment)
    {
        this.cameraHandler = fragment.getBaseCameraHandler();
        cameraView = fragment;
        orientation = fragment.getCameraManager().getOrientation();
        config = fragment.getFaceConfig();
        callback = fragment.getFaceCallback();
        cameraManager = fragment.getCameraManager();
        shakeDegree = config.getShakeDegree();
        shakeCacheNum = config.getShakeCacheNum();
        // Filled here only for initActions to clear and rebuild with 12 in front.
        actionList.addAll(config.getCheckActionList());

        executor = new TaskExecutorBuilder().build();
        noFaceTime = config.getNoFaceTime();

        faceSdk = SsDuck.getInstance();
        // Without the SDK's hack data, hack scoring is switched off in the config, so
        // checkLiveness never queries it.
        if (!faceSdk.isLoadHackDat())
        {
            config.setHackDetect(false);
        }

        rangeBounds = new int[4];
        shakeDetect = config.isShakeDetect();

        // Sets the shared config's confidence to -1 before any frame arrives; checkLiveness only
        // logs it.
        config.setConfidence(-1);

        limitYaw = config.getLimitYaw();
        limitPitch = config.getLimitPitch();
        limitRoll = config.getLimitRoll();
        // Starts the countdown from the default timeout; timerEnabled is still false here, so the
        // configured timeout is not read yet.
        startTimer();
        initActions();
    }

    // Population variance: mean of squares minus square of mean
    public static double variance(Queue<Integer> x)
    {
        // Callers offer a value before calling, so the queue always has at least one entry.
        // Example: values 2 and 4 give sumSquares 20 and mean 3, so 20/2 - 9 = 1.
        int m = x.size();
        double sumSquares = 0;
        double sum = 0;
        for (Integer val : x)
        {
            sum += val.intValue();
            sumSquares += val.intValue() * val.intValue();
        }
        double count = m;
        double dAve = sum / count;
        return sumSquares / count - dAve * dAve;
    }

    public static String getTag()
    {
        return TAG;
    }

    /**
     * Drops frames with a yaw below -2, so the range that checkPose tracks has a minimum of at
     * least -2, and a turn passes once it spans more than the turn-left threshold.
     */
    private void checkTurnLeft(int turnedDegree)
    {
        if (turnedDegree < -2)
        {
            return;
        }
        checkPose(turnedDegree, config.getTurnLeftDegree(), "YawLeft");
    }

    /**
     * Tracks range like checkPose and adds a second value whose spread above 50 also passes the
     * action. Example with threshold 30: values 20, 35 and 55 give a spread of 35, which passes if
     * the max and min were reached within 3000 ms; if they were 3500 ms apart, the range is
     * dropped and reseeded on the next frame.
     */
    private void checkPoseStable(int yawAngle, int threshold, int pitchAngle, String tag)
    {
        Logs.d(TAG, tag + " 当前值======" + yawAngle);
        // A stableCount of zero means there is no range yet, so this frame seeds every bound.
        if (stableCount == 0)
        {
            stableCount++;
            rangeBounds[0] = yawAngle;
            rangeBounds[1] = yawAngle;
            rangeBounds[2] = pitchAngle;
            rangeBounds[3] = pitchAngle;
            minTimeMs = maxTimeMs = System.currentTimeMillis();
        }
        // Only one bound moves per frame; a value equal to the maximum refreshes maxTimeMs, and a
        // value tied with both bounds counts as a new maximum.
        if (yawAngle >= rangeBounds[0])
        {
            rangeBounds[0] = yawAngle;
            maxTimeMs = System.currentTimeMillis();
        }
        else if (yawAngle <= rangeBounds[1])
        {
            rangeBounds[1] = yawAngle;
            minTimeMs = System.currentTimeMillis();
        }
        if (pitchAngle >= rangeBounds[2])
        {
            rangeBounds[2] = pitchAngle;
        }
        else if (pitchAngle <= rangeBounds[3])
        {
            rangeBounds[3] = pitchAngle;
        }
        int delta = rangeBounds[0] - rangeBounds[1];
        int pitchDelta = rangeBounds[2] - rangeBounds[3];
        // Gap between the moments the max and the min were last reached, not the length of the
        // whole attempt.
        long timeDelta = Math.abs(minTimeMs - maxTimeMs);
        if (delta > threshold || pitchDelta > 50)
        {
            if (timeDelta > 3000)
            {
                Logs.e(TAG, tag + " fabsTime:" + timeDelta);
                stableCount = 0;
                return;
            }
            Logs.i(TAG, tag + " threshold:" + threshold + " fabs：" + delta + " fabsTime:" + timeDelta + "ms");
            stableCount = 0;
            // Stores the chosen snapshot if one exists, otherwise a copy of the current frame,
            // because the next conversion overwrites rgbBuffer.
            frameBuffers.add(snapshotBuffer != null ? snapshotBuffer : rgbBuffer.clone());
            bestYawDegree = bestNodDegree = 100;
            resetAndRestart();
        }
    }

    /**
     * Passes the current action once the tracked value has spread by more than the threshold
     * between its lowest and highest readings. For example, threshold 15 with readings 0, 8 and 17
     * gives a range of 17. It is checked on every frame; a pass stores a frame and calls
     * resetAndRestart, which advances actionList.
     */
    private void checkPose(int angle, int threshold, String tag)
    {
        Logs.d(TAG, tag + " 当前值======" + angle);
        if (stableCount == 0)
        {
            stableCount++;
            rangeBounds[0] = angle;
            rangeBounds[1] = angle;
            minTimeMs = maxTimeMs = System.currentTimeMillis();
        }
        if (angle >= rangeBounds[0])
        {
            rangeBounds[0] = angle;
            maxTimeMs = System.currentTimeMillis();
        }
        else if (angle <= rangeBounds[1])
        {
            rangeBounds[1] = angle;
            minTimeMs = System.currentTimeMillis();
        }
        int delta = rangeBounds[0] - rangeBounds[1];
        long timeDelta = Math.abs(minTimeMs - maxTimeMs);
        if (delta > threshold)
        {
            // A spread reached too slowly is dropped: stableCount 0 makes the next frame reseed
            // the range.
            if (timeDelta > 3000)
            {
                Logs.e(TAG, tag + " fabsTime:" + timeDelta);
                stableCount = 0;
                return;
            }
            Logs.i(TAG, tag + " threshold:" + threshold + " fabs：" + delta + " fabsTime:" + timeDelta + "ms");
            stableCount = 0;
            frameBuffers.add(snapshotBuffer != null ? snapshotBuffer : rgbBuffer.clone());
            bestYawDegree = bestNodDegree = 100;
            resetAndRestart();
        }
    }

    /**
     * Blocks the calling thread, which for frame handling is the detector's looper thread, so
     * queued messages wait as well; an interrupt is only logged.
     */
    private void sleepQuietly(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Logs.e(TAG, "InterruptedException");
            e.printStackTrace();
        }
    }

    /**
     * Buffers timestamped lines only while logging is on; saveLog writes the buffer to a file at
     * shutdown.
     */
    private void appendLog(final String msg)
    {
        if (config.isLog())
        {
            Date now = new Date();
            String stamp;
            synchronized (dateFormat)
            {
                stamp = dateFormat.format(now);
            }
            logBuffer.append(stamp + "->" + msg + "\n");
        }
    }

    /**
     * Called on every frame without a face, with timerEnabled, so it acts only after the first
     * checkLiveness pass. Restarts are at least noFaceTime ms apart: with noFaceTime 100 and
     * lastTakeTime 50 ms ago it returns. Because face frames stamp lastTakeTime too, a restart
     * needs noFaceTime ms since the last face frame or the last restart.
     */
    private void restartDetect(boolean restart)
    {
        if (restart)
        {
            if (System.currentTimeMillis() - lastTakeTime < noFaceTime)
            {
                return;
            }
            lastTakeTime = System.currentTimeMillis();
            stableCount = 0;
            Message.obtain(cameraHandler, 15).sendToTarget();
            resetCounters();
            restarted = true;
        }
    }

    /**
     * Used when liveness checking is off: once stableCount passes 3, it stores the frame and marks
     * the run complete, and the packAndSend call that follows in the same processFrame sends the
     * result. The one-second sleep blocks the looper thread.
     */
    private void captureStableFrame(byte[] data)
    {
        stableCount++;
        if (stableCount > 3)
        {
            frameBuffers.add(data);
            sleepQuietly(1000);
            stableCount = 0;
            captured = true;
            ready = true;
        }
    }

    /**
     * Handles one frame per message 0. It answers a miss with message 3, while a face frame leads
     * to message 2 through packAndSend; the checks after detectFace read faceAttr and rgbBuffer as
     * detectFace left them.
     */
    private void processFrame(byte[] data, final int width, final int height)
    {
        // A missing frame gets message 3 after a 30 ms pause, the same answer a frame without a
        // face gets.
        if (data == null)
        {
            Logs.e(TAG, "数据data为空");
            if (cameraHandler != null)
            {
                sleepQuietly(30);
                Message msg = Message.obtain(cameraHandler, 3);
                cameraHandler.sendMessage(msg);
            }
            return;
        }
        // After a restart, frames are ignored unless the config allows detection to continue after
        // errors.
        if (restarted && !config.isErrorContinueDetect())
        {
            return;
        }

        boolean foundFace = detectFace(data, width, height);
        if (foundFace)
        {
            appendLog("人脸进入，检测到人脸！");
            Logs.i(TAG, "FaceId = " + faceAttr.getFaceId());
            // A different face ID after a checkLiveness pass restarts detection like a face loss,
            // but without the noFaceTime spacing.
            if (lastFaceId != -1 && lastFaceId != faceAttr.getFaceId() && config.isDetectFaceId())
            {
                Logs.e(TAG, "FaceId变化...");
                restarted = true;
                Message.obtain(cameraHandler, 15).sendToTarget();
                resetCounters();
                if (!config.isErrorContinueDetect())
                {
                    return;
                }
            }
            // checkFaceDistance sets result and may run the action check; packAndSend has to come
            // after it so that a run completed in this frame is sent at once.
            checkFaceDistance();
            packAndSend();
            // Stamping lastTakeTime here makes restartDetect wait noFaceTime ms after the last
            // face frame.
            lastFaceTime = lastTakeTime = System.currentTimeMillis();

            return;
        }
        // Losing the face reports state 11, clears the liveness hold time and lets the action
        // prompt be reported again.
        if (!foundFace)
        {
            Logs.d(TAG, "正在找脸！");
            sleepQuietly(30);
            appendLog("人脸离开，或未检测到人脸！");
            faceHoldMs = 0;
            setState(11);
            actionActive = true;
            restartDetect(timerEnabled);
            if (cameraHandler != null)
            {
                Message msg = Message.obtain(cameraHandler, 3);
                msg.sendToTarget();
            }
            return;
        }
    }

    /**
     * Converts NV21 to BGR24 into rgb24, with a rotation chosen from the camera id and the display
     * orientation, then sets the SDK up for the output size. Orientations 0 and 180 also switch
     * allowedRect to rotatedRect; any orientation other than 0, 90, 180 and 270 skips the
     * conversion and leaves rgb24 as it was.
     */
    private void convertFrame(byte[] nv21, byte[] rgb24, int[] outSize)
    {
        Logs.e(TAG, "DoRotate旋转前宽：" + imageSize[0] + ",高：" + imageSize[1]);
        long convertStart = System.currentTimeMillis();
        // Camera id 0 passes the orientation through as the rotation.
        if (GingerbreadOpenCameraInterface.sCameraId == 0)
        {
            switch (cameraManager.getOrientation())
            {
                case 0:
                    ImageNdk.nativeNV21ToBGR24(nv21, rgb24, outSize, 0);
                    allowedRect = rotatedRect;
                    break;
                case 90:
                    ImageNdk.nativeNV21ToBGR24(nv21, rgb24, outSize, 90);
                    break;
                case 180:
                    ImageNdk.nativeNV21ToBGR24(nv21, rgb24, outSize, 180);
                    allowedRect = rotatedRect;
                    break;
                case 270:
                    ImageNdk.nativeNV21ToBGR24(nv21, rgb24, outSize, 270);
                    break;
            }
            Logs.d(TAG, "decodeArray:orientation=" + orientation);
        }
        else
        {
            // Front camera: 90 and 270 are mirrored
            switch (cameraManager.getOrientation())
            {
                case 0:
                    ImageNdk.nativeNV21ToBGR24(nv21, rgb24, outSize, 0);
                    allowedRect = rotatedRect;
                    break;
                case 90:
                    ImageNdk.nativeNV21ToBGR24(nv21, rgb24, outSize, 270);
                    break;
                case 180:
                    ImageNdk.nativeNV21ToBGR24(nv21, rgb24, outSize, 180);
                    allowedRect = rotatedRect;
                    break;
                case 270:
                    ImageNdk.nativeNV21ToBGR24(nv21, rgb24, outSize, 90);
                    break;
            }
            Logs.d(TAG, "decodeArray:orientation=" + cameraManager.getOrientation());
        }
        // Runs on every frame after the conversion, with the same size array that was given to the
        // converter.
        faceSdk.Alginit(outSize[0], outSize[1]);
        Logs.i(TAG, "nv21ToRGB24花费时间 " + (System.currentTimeMillis() - convertStart) + "ms");
    }

    /**
     * Uses headPosition[1] as the nod value and drops readings above 2, so only readings of 2 or
     * less feed the range.
     */
    private void checkNodDown(int[] headPosition)
    {
        int nodDegree = headPosition[1];
        if (nodDegree > 2)
        {
            return;
        }
        checkPose(nodDegree, config.getNodDownDegree(), "NodDown");
    }

    /**
     * Shake test on two axes over a window of shakeCacheNum frames. While the window fills it
     * returns false, so an action that uses it cannot progress during those first frames. With
     * shakeCacheNum 7, the eighth call computes both variances over 8 values, drops the oldest,
     * and passes only if neither variance exceeds shakeDegree.
     */
    private boolean checkShakeXY(int xVal, int yVal)
    {
        if (!shakeDetect)
        {
            return true;
        }
        xQueue.offer(xVal);
        yQueue.offer(yVal);
        if (xQueue.size() > shakeCacheNum)
        {
            xVariance = variance(xQueue);
            yVariance = variance(yQueue);
            Logs.e(TAG, "x方差：" + xVariance);
            Logs.e(TAG, "y方差：" + yVariance);
            // Dropping the oldest value after the computation keeps shakeCacheNum values, so each
            // later frame is judged over the newest shakeCacheNum + 1 values.
            xQueue.remove();
            yQueue.remove();
            if (xVariance > shakeDegree || yVariance > shakeDegree)
            {
                Logs.w(TAG, "请不要晃动");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one SDK query, picked by code, on the given array; any negative return counts as
     * failure.
     */
    private boolean isFrameValid(int code, int[] data)
    {
        int result = faceSdk.SsMobiIsoGo(code, data, 0, SsDuck.ENV_SET);
        return result >= 0;
    }

    /**
     * Copies into a new array because the next conversion overwrites rgbBuffer in place.
     */
    private void snapshotFrame()
    {
        byte[] copy = new byte[rgbBuffer.length];
        System.arraycopy(rgbBuffer, 0, copy, 0, rgbBuffer.length);
        snapshotBuffer = copy;
    }

    /**
     * Mirror of checkTurnLeft: drops yaw readings above 2.
     */
    private void checkTurnRight(int turnedDegree)
    {
        if (turnedDegree > 2)
        {
            return;
        }
        checkPose(turnedDegree, config.getTurnRightDegree(), "YawRight");
    }

    /**
     * Mirror of checkNodDown: drops readings below -2.
     */
    private void checkNodUp(int[] headPosition)
    {
        int nodDegree = headPosition[1];
        if (nodDegree < -2)
        {
            return;
        }
        checkPose(nodDegree, config.getNodUpDegree(), "NodUp");
    }

    /**
     * A frame counts as a face only if SsMobiFrame returns a positive value and every query in
     * checkFaceQuality then succeeds; when SsMobiFrame does not return a positive value, the
     * quality queries are skipped.
     */
    private boolean detectFace(byte[] data, int width, int height)
    {
        boolean faceDetected = false;
        imageSize[0] = width;
        imageSize[1] = height;
        long startTime = System.currentTimeMillis();
        // Allocated once from the first frame's size, for example 640 x 480 x 3 = 921600 bytes,
        // and reused at that size for later frames.
        if (rgbBuffer == null)
        {
            rgbBuffer = new byte[width * height * 3];
        }
        convertFrame(data, rgbBuffer, imageSize);
        int tcInt = runFaceDetect();
        // frameCostMs covers conversion and detection only; the hold-time checks add it once per
        // frame.
        frameCostMs = System.currentTimeMillis() - startTime;
        boolean qualityOk = tcInt > 0 ? checkFaceQuality() : false;
        faceDetected = tcInt > 0 && qualityOk ? true : false;
        return faceDetected;
    }

    /**
     * Starts the one-second pause that checkFaceDistance reads and posts onTake to the handler
     * thread; the pause starts even when no callback is set.
     */
    private void notifyTake()
    {
        actionStartTime = System.currentTimeMillis();
        if (callback != null)
        {
            cameraHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onTake();
                }
            });
        }
    }

    /**
     * Single-axis version of checkShakeXY that shares xQueue with it; it returns false until the
     * window holds more than shakeCacheNum values.
     */
    private boolean checkShake(int queueVal)
    {
        if (!shakeDetect)
        {
            return true;
        }
        xQueue.offer(queueVal);
        if (xQueue.size() <= shakeCacheNum)
        {
            return false;
        }
        double variance = variance(xQueue);
        Logs.e(TAG, "方差：" + variance);
        xQueue.remove();
        if (variance > shakeDegree)
        {
            Logs.w(TAG, "请不要晃动");
            return false;
        }
        return true;
    }

    /**
     * Runs only for faces that are inside the area and at the right distance, which is why it
     * zeros the near and far counts; with liveness checking on it reports and checks the current
     * action, and otherwise it collects a stable frame.
     */
    private void detectAction()
    {
        nearCount = 0;
        farCount = 0;
        if (config.isCheckLive())
        {
            // After resetCounters has zeroed the action counts, this reports the action prompt
            // again.
            if (actionActive)
            {
                setState(currentAction);
            }
            switch (currentAction)
            {
                case 1:
                    checkCloseEye();
                    break;
                case 2:
                    checkOpenMouth();
                    break;
                case 3:
                    checkYaw();
                    break;
                case 4:
                    checkNod();
                    break;
                case 5:
                    checkTurnLeft(faceAttr.getYawDegree());
                    break;
                case 6:
                    checkTurnRight(faceAttr.getYawDegree());
                    break;
                case 7:
                    checkNodUp(faceAttr.getHeadPosition());
                    break;
                case 8:
                    checkNodDown(faceAttr.getHeadPosition());
                    break;
                case 12:
                    checkLiveness();
                    break;
            }
        }
        else
        {
            // No case in setState handles -2, so this call changes nothing.
            setState(-2);
            captureStableFrame(rgbBuffer);
        }
    }

    /**
     * Posts the state to the callback on the camera handler's thread; if either the callback or
     * the handler is missing, nothing is reported.
     */
    private void notifyLiving(final int state)
    {
        if (callback != null && cameraHandler != null)
        {
            cameraHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onLiving(state);
                }
            });
        }
    }

    /**
     * Requires yaw, pitch and roll within the limits, 1000 ms of in-limit frame time and steady
     * points 138/139 before any tracking. leftEye holds getEyeDegree and rightEye holds the sum of
     * both eye degrees; the tracked value adds the two, and getEyeDegree also serves as the second
     * range.
     */
    private void checkCloseEye()
    {
        int leftEye = faceAttr.getEyeDegree();
        int rightEye = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree();
        int yawDeg = faceAttr.getYawDegree();
        int pitchDeg = faceAttr.getPitchDegree();
        int rollDeg = faceAttr.getRollDegree();
        int[] faceBounds = faceAttr.getFaceRect();
        appendLog("正在检测动作：1 -----------------");
        appendLog("eye:" + rightEye + " yaw:" + yawDeg + " pitch:" + pitchDeg + " roll:" + rollDeg);
        appendLog("face rect x:" + faceBounds[0] + " y:" + faceBounds[1] + " w:" + faceBounds[2] + " h:" + faceBounds[3]);
        Logs.i(TAG, "nod:" + pitchDeg);
        // Yaw and roll fail at plus or minus the limit, while pitch fails at the negative limit
        // only when it is below it: with a limit of 7, pitch -7 passes but pitch 7 and yaw -7
        // fail. Each failure reports state 21, restarts the one-second pause and clears the shake
        // windows and the hold time.
        if (yawDeg <= -limitYaw || yawDeg >= limitYaw)
        {
            Logs.e(TAG, "转头角度大 yaw:" + yawDeg);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            xQueue.clear();
            yQueue.clear();
            eyeHoldMs = 0;
            actionActive = false;
            return;
        }
        if (pitchDeg < -limitPitch || pitchDeg >= limitPitch)
        {
            Logs.e(TAG, "点头角度大 pitch:" + pitchDeg);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            xQueue.clear();
            yQueue.clear();
            eyeHoldMs = 0;
            actionActive = false;
            return;
        }
        if (rollDeg <= -limitRoll || rollDeg >= limitRoll)
        {
            Logs.e(TAG, "歪头角度大 roll:" + rollDeg);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            xQueue.clear();
            yQueue.clear();
            eyeHoldMs = 0;
            actionActive = false;
            return;
        }
        actionActive = true;
        // eyeHoldMs keeps growing across frames and is cleared only by a pose failure.
        eyeHoldMs += frameCostMs;
        if (eyeHoldMs < 1000)
        {
            return;
        }
        if (!checkShakeXY(faceAttr.getFacePoints()[138], faceAttr.getFacePoints()[139]))
        {
            stableCount = 0;
            appendLog("晃动... x方差：" + xVariance + " y方差：" + yVariance);
            return;
        }
        // Keeps as snapshot the frame with the highest summed eye degree among frames whose
        // getEyeDegree is at most 50.
        if (rightEye > bestEyeDegree && leftEye <= 50)
        {
            Logs.i(TAG, "抓怕 eyesDegree:" + rightEye);
            snapshotFrame();
            bestEyeDegree = rightEye;
        }
        Logs.i(TAG, "closeEye当前值======" + leftEye);
        Logs.i(TAG, "closeEye眼皮差值：" + rightEye);
        int combined = rightEye + leftEye;
        Logs.i(TAG, "closeEye和：" + combined);
        // Passes once the sum spreads by more than the close-eye threshold, or getEyeDegree
        // spreads by more than 50.
        checkPoseStable(combined, config.getCloseEyeDegree(), leftEye, "CloseEye");
    }

    // Notifies the callback once when a state is entered and counts repeats of it
    private void setState(int state)
    {
        // Each state reports to the callback only while its own count is zero, and repeat calls
        // just increment the count.
        switch (state)
        {
            // Action states 1 to 8 and 12 clear the counts of the face-condition warnings, so a
            // later warning is reported again.
            case 1:
            {
                resetFaceCounters();
                if (action1Count == 0)
                {
                    notifyLiving(state);
                }
                action1Count++;
                break;
            }
            case 2:
            {
                resetFaceCounters();
                if (action2Count == 0)
                {
                    notifyLiving(state);
                }
                action2Count++;
                break;
            }
            case 3:
            {
                resetFaceCounters();
                if (action3Count == 0)
                {
                    notifyLiving(state);
                }
                action3Count++;
                break;
            }
            case 4:
            {
                resetFaceCounters();
                if (action4Count == 0)
                {
                    notifyLiving(state);
                }
                action4Count++;
                break;
            }
            case 5:
            {
                resetFaceCounters();
                if (action5Count == 0)
                {
                    notifyLiving(state);
                }
                action5Count++;
                break;
            }
            case 6:
            {
                resetFaceCounters();
                if (action6Count == 0)
                {
                    notifyLiving(state);
                }
                action6Count++;
                break;
            }
            case 7:
            {
                resetFaceCounters();
                if (action7Count == 0)
                {
                    notifyLiving(state);
                }
                action7Count++;
                break;
            }
            case 8:
            {
                resetFaceCounters();
                if (action8Count == 0)
                {
                    notifyLiving(state);
                }
                action8Count++;
                break;
            }
            // Warning states 9, 10, 11, 13 and 21 call resetCounters, so the action prompt is
            // repeated once the warning clears. Example: three frames of state 11 report once; a
            // following state 1 clears faceOutOfRectCount, so the next 11 reports again.
            case 9:
            {
                resetCounters();
                successCount = 0;
                faceNearCount = 0;
                occludedCount = 0;
                if (faceFarCount == 0)
                {
                    notifyLiving(state);
                }
                faceFarCount++;
                break;
            }
            case 10:
            {
                resetCounters();
                successCount = 0;
                faceFarCount = 0;
                occludedCount = 0;
                if (faceNearCount == 0)
                {
                    notifyLiving(state);
                }
                faceNearCount++;
                break;
            }
            case 11:
            {
                resetCounters();
                successCount = 0;
                faceFarCount = 0;
                faceNearCount = 0;
                occludedCount = 0;
                if (faceOutOfRectCount == 0)
                {
                    notifyLiving(state);
                }
                faceOutOfRectCount++;
                break;
            }
            case 12:
            {
                resetFaceCounters();
                if (liveCount == 0)
                {
                    notifyLiving(state);
                }
                liveCount++;
                break;
            }
            case 13:
            {
                resetCounters();
                successCount = 0;
                faceFarCount = 0;
                faceNearCount = 0;
                angleErrorCount = 0;
                if (occludedCount == 0)
                {
                    notifyLiving(state);
                }
                occludedCount++;
                break;
            }
            case 21:
            {
                resetCounters();
                successCount = 0;
                faceFarCount = 0;
                faceNearCount = 0;
                occludedCount = 0;
                if (angleErrorCount == 0)
                {
                    notifyLiving(state);
                }
                angleErrorCount++;
                break;
            }
            // Success clears only the near and far counts.
            case 100:
            {
                faceFarCount = 0;
                faceNearCount = 0;
                if (successCount == 0)
                {
                    notifyLiving(state);
                }
                successCount++;
                break;
            }
        }
    }

    /**
     * Runs SDK face detection on rgbBuffer; callers treat a positive return as a face found.
     */
    private int runFaceDetect()
    {
        long totalStart = System.currentTimeMillis();
        long innerStart = System.currentTimeMillis();
        int tcInt = faceSdk.SsMobiFrame(rgbBuffer, 1, SsDuck.ENV_SET);
        Logs.d(TAG, "tcInt=" + tcInt);
        long innerEnd = System.currentTimeMillis();
        Logs.e(TAG, "SsMobiFrame接口: " + tcInt + " 花费时间" + (innerEnd - innerStart) + "ms");
        Logs.d(TAG, "单帧时间: " + (innerEnd - totalStart) + "ms");
        return tcInt;
    }

    /**
     * Points entry 138 must hold steady under the single-axis shake test while the pitch spreads
     * past the nod-up threshold; in the meantime the frame with the smallest absolute pitch is
     * kept.
     */
    private void checkNod()
    {
        int leftEyeDeg = faceAttr.getLeftEyeDegree();
        int rightEyeDeg = faceAttr.getRightEyeDegree();
        int yawDegr = faceAttr.getYawDegree();
        int pitchDegr = faceAttr.getPitchDegree();
        int[] rect = faceAttr.getFaceRect();
        faceAttr.getMouthDegree();

        String actionInfo = "正在检测动作：8 eye:" + (leftEyeDeg + rightEyeDeg) + " turn:" + yawDegr + " nod:" + pitchDegr;
        appendLog(actionInfo);
        String rectInfo = "face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3];
        appendLog(rectInfo);

        int[] facePointsArray = faceAttr.getFacePoints();
        if (!checkShake(facePointsArray[138]))
        {
            Logs.w("NOD", "请不要左右转头");
            actionInfo = "请不要左右转头";
            appendLog(actionInfo);
            stableCount = 0;
            return;
        }

        // Keep the frame closest to a level head as the snapshot
        int absPitch = Math.abs(pitchDegr);
        // Among frames within 3 degrees of level, the one with more open eyes wins; the first such
        // frame replaces any snapshot above 3, and outside that band a frame replaces the snapshot
        // when its absolute pitch is no larger. Example: with the best at 5, a frame at pitch -2
        // takes the second branch and the best becomes 2.
        if (absPitch <= 3 && bestNodDegree <= 3)
        {
            if ((leftEyeDeg + rightEyeDeg) > bestEyeDegree)
            {
                snapshotFrame();
                bestNodDegree = absPitch;
                bestEyeDegree = leftEyeDeg + rightEyeDeg;
            }
        }
        else if (absPitch <= 3 && bestNodDegree > 3)
        {
            snapshotFrame();
            bestNodDegree = absPitch;
            bestEyeDegree = leftEyeDeg + rightEyeDeg;
        }
        else if (absPitch < bestNodDegree || absPitch == bestNodDegree)
        {
            snapshotFrame();
            bestNodDegree = absPitch;
            bestEyeDegree = leftEyeDeg + rightEyeDeg;
        }

        checkPose(faceAttr.getPitchDegree(), config.getNodUpDegree(), "Nod");
    }

    /**
     * Applies the same pose gates as checkCloseEye, without a hold time, then the shake test on
     * points 138/139, then tracks the mouth degree against the open-mouth threshold.
     */
    private void checkOpenMouth()
    {
        int leftEye = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree();
        faceAttr.getEyeDegree();
        int yawAngle = faceAttr.getYawDegree();
        int pitchAngle = faceAttr.getPitchDegree();
        int mouthDeg = faceAttr.getMouthDegree();
        int rollAngle = faceAttr.getRollDegree();
        int[] bounds = faceAttr.getFaceRect();
        appendLog("正在检测动作：2 -----------------");
        appendLog("eye:" + leftEye + " mou:" + mouthDeg + " yaw:" + yawAngle + " pitch:" + pitchAngle + " roll:" + rollAngle);
        appendLog("face rect x:" + bounds[0] + " y:" + bounds[1] + " w:" + bounds[2] + " h:" + bounds[3]);
        Logs.i(TAG, "face rect x:" + bounds[0] + " y:" + bounds[1] + " w:" + bounds[2] + " h:" + bounds[3]);
        Logs.i(TAG, "nod:" + pitchAngle);
        if (yawAngle <= -limitYaw || yawAngle >= limitYaw)
        {
            Logs.e(TAG, "转头角度大 turened:" + yawAngle);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            xQueue.clear();
            yQueue.clear();
            actionActive = false;
            return;
        }
        if (pitchAngle < -limitPitch || pitchAngle >= limitPitch)
        {
            Logs.e(TAG, "点头角度大 noded:" + pitchAngle);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            xQueue.clear();
            yQueue.clear();
            actionActive = false;
            return;
        }
        if (rollAngle <= -limitRoll || rollAngle >= limitRoll)
        {
            Logs.e(TAG, "歪头角度大 roll:" + rollAngle);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            xQueue.clear();
            yQueue.clear();
            actionActive = false;
            return;
        }
        actionActive = true;
        if (!checkShakeXY(faceAttr.getFacePoints()[138], faceAttr.getFacePoints()[139]))
        {
            appendLog("晃动... x方差：" + xVariance + " y方差：" + yVariance);
            stableCount = 0;
            return;
        }
        Logs.i(TAG, "openMouth eyeDegress:" + leftEye);
        // Takes a snapshot when the eyes are more open than in the best frame and the mouth is
        // either more closed than in the best frame or below 15.
        if (leftEye > bestEyeDegree && mouthDeg < bestMouthDegree)
        {
            Logs.i(TAG, "抓怕 eyesDegree:" + leftEye);
            Logs.i(TAG, "抓怕 mouthDegree:" + mouthDeg);
            snapshotFrame();
            bestEyeDegree = leftEye;
            bestMouthDegree = mouthDeg;
        }
        else if (leftEye > bestEyeDegree && mouthDeg < 15)
        {
            Logs.i(TAG, "抓怕 eyesDegree:" + leftEye);
            Logs.i(TAG, "抓怕 mouthDegree:" + mouthDeg);
            snapshotFrame();
            bestEyeDegree = leftEye;
            bestMouthDegree = mouthDeg;
        }
        checkPose(mouthDeg, config.getOpenMouthDegree(), "OpenMouth");
    }

    /**
     * Points entry 139 must hold steady while the yaw spreads past the turn-left threshold; the
     * snapshot goes to the smallest absolute yaw, with more open eyes breaking ties.
     */
    private void checkYaw()
    {
        int leftEyeDeg = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree();
        int yawDeg = faceAttr.getYawDegree();
        int pitchDeg = faceAttr.getPitchDegree();
        int[] box = faceAttr.getFaceRect();
        faceAttr.getMouthDegree();

        appendLog("正在检测动作：7 eye:" + leftEyeDeg + " turn:" + yawDeg + " nod:" + pitchDeg);
        appendLog("face rect x:" + box[0] + " y:" + box[1] + " w:" + box[2] + " h:" + box[3]);

        int[] pts = faceAttr.getFacePoints();
        if (!checkShake(pts[139]))
        {
            Logs.w("YAW", "请不要上下点头");
            appendLog("请不要上下点头");
            stableCount = 0;
            return;
        }

        // Keep the frame closest to a frontal face as the snapshot
        int absYaw = Math.abs(yawDeg);
        // Example: with the best at 100, yaw -5 takes the third branch and the best becomes 5;
        // then yaw 2 takes the second branch and the best becomes 2; then yaw -2 with more open
        // eyes takes the first branch.
        if (absYaw <= 3 && bestYawDegree <= 3)
        {
            if (leftEyeDeg > bestEyeDegree)
            {
                snapshotFrame();
                bestYawDegree = absYaw;
                bestEyeDegree = leftEyeDeg;
                Logs.i(TAG, "cache turn:" + absYaw + " eye:" + leftEyeDeg);
            }
        }
        else if (absYaw <= 3 && bestYawDegree > 3)
        {
            snapshotFrame();
            bestYawDegree = absYaw;
            bestEyeDegree = leftEyeDeg;
            Logs.i(TAG, "cache turn:" + absYaw + " eye:" + leftEyeDeg);
        }
        else if (absYaw < bestYawDegree)
        {
            snapshotFrame();
            bestYawDegree = absYaw;
            bestEyeDegree = leftEyeDeg;
            Logs.i(TAG, "cache turn:" + absYaw + " eye:" + leftEyeDeg);
        }
        else if (absYaw == bestYawDegree && leftEyeDeg > bestEyeDegree)
        {
            snapshotFrame();
            bestYawDegree = absYaw;
            bestEyeDegree = leftEyeDeg;
            Logs.i(TAG, "cache turn:" + absYaw + " eye:" + leftEyeDeg);
        }

        checkPose(faceAttr.getYawDegree(), config.getTurnLeftDegree(), "Yaw");
    }

    /**
     * Gate before the action check, applied in this order: the one-second pause, the face area,
     * then the eye distance; only a frame that passes all three reaches detectAction.
     */
    private void checkFaceDistance()
    {
        // result is set before the pause check, so packAndSend still runs in full for a face frame
        // that is skipped here.
        result = new Result("FIND_FACE", null);
        int intMaxDist = config.getDistanceEyesMax();
        int intMinDist = config.getDistanceEyesMin();
        double distanceEyes = getEyeDistance();

        // Frames inside the pause are skipped; after it, actionStartTime goes back to -1.
        if (actionStartTime != -1 && System.currentTimeMillis() - actionStartTime < 1000)
        {
            return;
        }
        actionStartTime = -1;
        Logs.i(TAG, "distanceEyes=" + distanceEyes);

        int[] faceRect = faceAttr.getFaceRect();
        // The SDK rectangle is x, y, width, height, while Rect takes left, top, right, bottom:
        // 100, 120, 200, 240 becomes (100, 120, 300, 360), which lies inside (60, 80, 420, 560).
        Rect faceBox = new Rect(faceRect[0], faceRect[1], faceRect[0] + faceRect[2], faceRect[1] + faceRect[3]);
        if (!allowedRect.contains(faceBox))
        {
            if (cameraHandler != null)
            {
                setState(11);
            }
            faceHoldMs = 0;
            xQueue.clear();
            yQueue.clear();
            return;
        }

        // With a maximum of 120 and a minimum of 60, a distance of 130 counts as too near and 50
        // as too far; the third such frame reports the state and starts the pause.
        if (distanceEyes > intMaxDist)
        {
            nearCount++;
            if (nearCount >= 3)
            {
                stableCount = 0;
                actionStartTime = System.currentTimeMillis();
                setState(10);
            }
            appendLog("过近...");
            appendLog("face rect x:" + faceRect[0] + " y:" + faceRect[1] + " w:" + faceRect[2] + " h:" + faceRect[3]);
        }
        else if (distanceEyes < intMinDist)
        {
            farCount++;
            if (farCount >= 3)
            {
                stableCount = 0;
                actionStartTime = System.currentTimeMillis();
                setState(9);
            }
            appendLog("过远...");
            appendLog("face rect x:" + faceRect[0] + " y:" + faceRect[1] + " w:" + faceRect[2] + " h:" + faceRect[3]);
        }
        else
        {
            detectAction();
        }
    }

    /**
     * Step 12 runs the pose gates, a 600 ms hold, the shake test, an optional occlusion gate, eye
     * and mouth limits and an optional hack score. After three good frames in a row it stores a
     * copy, advances the action list and switches on the configured timeout.
     */
    private void checkLiveness()
    {
        int eyeDegree = faceAttr.getEyeDegree();
        int mouthDegree = faceAttr.getMouthDegree();
        int turnedDegree = faceAttr.getYawDegree();
        int nodDegree = faceAttr.getPitchDegree();
        int rollDegrees = faceAttr.getRollDegree();

        int confidence = faceAttr.getConfidence();
        Logs.d(TAG, "confidence=" + confidence);
        Logs.d(TAG, "closeEye当前值======" + eyeDegree);
        Logs.d(TAG, "mouthDegree当前值======" + mouthDegree);
        Logs.d(TAG, "turnedDegree当前值======" + turnedDegree);
        Logs.d(TAG, "nodDegree当前值======" + nodDegree);
        Logs.d(TAG, "rollDegree当前值======" + rollDegrees);
        Logs.i(TAG, "default confidence:" + config.getConfidence());

        if (turnedDegree <= -limitYaw || turnedDegree >= limitYaw)
        {
            Logs.e(TAG, "转头角度大 yaw:" + turnedDegree);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            faceHoldMs = 0;
            xQueue.clear();
            yQueue.clear();
            actionActive = false;
            return;
        }
        if (nodDegree < -limitPitch || nodDegree >= limitPitch)
        {
            Logs.e(TAG, "点头角度大 pitch:" + nodDegree);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            faceHoldMs = 0;
            xQueue.clear();
            yQueue.clear();
            actionActive = false;
            return;
        }
        if (rollDegrees <= -limitRoll || rollDegrees >= limitRoll)
        {
            Logs.e(TAG, "歪头角度大 roll:" + rollDegrees);
            stableCount = 0;
            actionStartTime = System.currentTimeMillis();
            setState(21);
            faceHoldMs = 0;
            xQueue.clear();
            yQueue.clear();
            actionActive = false;
            return;
        }
        actionActive = true;
        faceHoldMs += frameCostMs;
        if (faceHoldMs < 600)
        {
            return;
        }
        if (!checkShakeXY(faceAttr.getFacePoints()[138], faceAttr.getFacePoints()[139]))
        {
            stableCount = 0;
            appendLog("晃动... x方差：" + xVariance + " y方差：" + yVariance);
            return;
        }
        if (config.isOcclusionDetect())
        {
            Logs.i(TAG, "检测遮挡...");
            // The scores compared below are read from faceAttr after these two queries.
            isFrameValid(10009, faceAttr.getOcclusionArray());
            isFrameValid(10010, faceAttr.getMaskArray());
            Logs.i(TAG, "Occlusion score:" + faceAttr.getOcclusion());
            Logs.i(TAG, "Occlusion1 score:" + faceAttr.getOcclusion1());
            Logs.i(TAG, "Occlusion2 score:" + faceAttr.getOcclusion2());
            Logs.i(TAG, "Occlusion mask: " + faceAttr.getMask());
            appendLog("Occlusion score: [" + faceAttr.getOcclusion() + ", " + faceAttr.getOcclusion1() + ", " + faceAttr.getOcclusion2() + "]");
            // Either detection reports state 13 and restarts the count of ten clean frames.
            if (faceAttr.getOcclusion2() > config.getOcclusionSunglassesThreshold())
            {
                stableCount = 0;
                Logs.w(TAG, "戴墨镜：" + faceAttr.getOcclusion2());
                setState(13);
                actionActive = false;
                occlusionCount = 0;
                return;
            }
            if (faceAttr.getMask() > config.getMaskThreshold())
            {
                stableCount = 0;
                Logs.e(TAG, "嘴部遮挡：" + faceAttr.getMask());
                setState(13);
                actionActive = false;
                occlusionCount = 0;
                return;
            }
            // Only a detection resets the count, so once it reaches 10, later frames pass this
            // gate straight away.
            occlusionCount++;
            if (occlusionCount < 10)
            {
                Logs.w(TAG, "Occlusion 未超过遮挡次数");
                return;
            }
        }
        // Frames with an eye degree above 50 or a mouth degree of 15 or more are skipped without
        // changing stableCount.
        if (eyeDegree > 50 || mouthDegree >= 15)
        {
            return;
        }
        long hackStart = System.currentTimeMillis();
        if (config.isHackDetect())
        {
            isFrameValid(10008, faceAttr.getHackArray());
            Logs.i(TAG, "Hack时间：" + (System.currentTimeMillis() - hackStart) + "ms");
            Logs.i(TAG, "Hack score:" + faceAttr.getHack());
            Logs.i(TAG, "Hack1 score:" + faceAttr.getHack1());
            Logs.i(TAG, "Hack2 score:" + faceAttr.getHack2());
            appendLog("Hack score: [" + faceAttr.getHack() + ", " + faceAttr.getHack1() + ", " + faceAttr.getHack2() + "]");
            // A score at or above the threshold breaks the run of good frames.
            if (faceAttr.getHack() >= config.getHackThreshold())
            {
                stableCount = 0;
                hackCount++;
                if (hackCount > 20)
                {
                    Message.obtain(cameraHandler, 11).sendToTarget();
                }
            }
            else
            {
                stableCount++;
            }
        }
        else
        {
            stableCount++;
        }
        // Three good frames in a row give stableCount 3, which is more than 2.
        if (stableCount > 2)
        {
            byte[] fullFrame = rgbBuffer;
            byte[] outBuf = new byte[fullFrame.length];
            System.arraycopy(fullFrame, 0, outBuf, 0, fullFrame.length);
            // A copy, because rgbBuffer is reused for the next frame.
            frameBuffers.add(outBuf);
            resetAndRestart();
            // Recorded for the face ID change test in processFrame.
            lastFaceId = faceAttr.getFaceId();
            // On the first pass, resetAndRestart has already restarted the timer with timerEnabled
            // false; starting it again here loads the configured timeout.
            if (!timerEnabled)
            {
                timerEnabled = true;
                startTimer();
            }
        }
    }

    /**
     * Euclidean distance between point pairs (104,105) and (110,111); for example (100,200) and
     * (160,200) give 60. The squares are computed in int before the square root.
     */
    private double getEyeDistance()
    {
        int[] points = faceAttr.getFacePoints();
        double dist = Math.sqrt(
                (points[104] - points[110]) * (points[104] - points[110]) +
                        (points[105] - points[111]) * (points[105] - points[111]));
        return dist;
    }

    /**
     * Runs seven SDK queries in a fixed order and stops at the first negative return; all seven
     * must succeed for the frame to count as a face.
     */
    private boolean checkFaceQuality()
    {
        if (!isFrameValid(1, faceAttr.getFaceRect()))
            return false;
        if (!isFrameValid(4, faceAttr.getFaceIdArray()))
            return false;
        if (!isFrameValid(10006, faceAttr.getFacePoints()))
            return false;
        if (!isFrameValid(10, faceAttr.getEyeArrayDegree()))
            return false;
        if (!isFrameValid(6, faceAttr.getEyesArrayDegree()))
            return false;
        if (!isFrameValid(8, faceAttr.getMouthArrayDegree()))
            return false;
        if (!isFrameValid(0, faceAttr.getHeadPosition()))
            return false;
        return true;
    }

    // The silent liveness check (12) always runs before the configured actions
    private void initActions()
    {
        // The constructor has already copied the config list, so clearing first avoids adding it
        // twice. Example: a config of [1, 3] gives [12, 1, 3] with currentAction 12, and an empty
        // config gives [12].
        actionList.clear();
        actionList.add(Integer.valueOf(12));
        Collection<? extends Integer> allActions = config.getCheckActionList();
        actionList.addAll(allActions);
        currentAction = actionList.get(0);
    }

    /**
     * Zeros the action, success and live counts so that setState reports those states again; the
     * face-condition counts are handled by resetFaceCounters.
     */
    private void resetCounters()
    {
        action1Count = 0;
        action5Count = 0;
        action6Count = 0;
        action2Count = 0;
        action4Count = 0;
        action7Count = 0;
        action8Count = 0;
        action3Count = 0;
        successCount = 0;
        liveCount = 0;
    }

    /**
     * Removes the passed action and reports whether none are left, for example [12, 1] becomes [1]
     * and returns false, then [] and returns true.
     */
    private boolean advanceAction()
    {
        if (!actionList.isEmpty())
        {
            actionList.remove(0);
        }
        return actionList.isEmpty();
    }

    /**
     * Replaces any running countdown thread with a new one unless the run is complete. The new
     * thread counts from remainingSeconds, and stopTimer sets that to -1 when a thread existed, so
     * only the configured-timeout branch gives the new thread a fresh count; without it, the
     * thread sends one message and stops.
     */
    private synchronized void startTimer()
    {
        stopTimer();
        if (captured && ready)
        {
            return;
        }
        if (timerEnabled)
        {
            Logs.d(TAG, "onTimerAction开始计时！");
            config.getAction();
            int actived = config.getActived();
            int timeoutSeconds = (int) config.getTimeoutS();
            // Only actived values 0, 1 and 2 load the configured timeout.
            boolean validAction = actived == 0
                    || actived == 1
                    || actived == 2;
            if (validAction)
            {
                remainingSeconds = timeoutSeconds;
                totalSeconds = timeoutSeconds;
            }
        }
        timerThread = new TimerThread();
        timerThread.start();
    }

    // Counts the remaining seconds down once per second and reports a timeout when they run out
    public final class TimerThread extends Thread
    {
        /**
         * Checked before and after each one-second sleep; cancel does not interrupt the sleep, so
         * a cancelled thread can stay up to a second and keep holding lock.
         */
        public boolean cancelled = false;

        public void cancel()
        {
            cancelled = true;
        }

        /**
         * Reports the starting count as message 14, then counts down under lock.
         */
        @Override
        public void run()
        {
            super.run();
            if (cameraHandler == null)
            {
                Logs.e(TAG, "fragment.getHandler()为空");
                return;
            }

            Message initialMsg = cameraHandler.obtainMessage();
            initialMsg.what = 14;
            initialMsg.arg1 = remainingSeconds;
            initialMsg.arg2 = totalSeconds;
            cameraHandler.sendMessage(initialMsg);

            // Holding lock for the whole loop makes a newer timer wait until this one leaves its
            // loop.
            synchronized (lock)
            {
                // Example starting from 3: messages 14 with 2, 1 and 0 follow one second apart,
                // then at -1 the timeout message is sent and the loop ends, about four seconds
                // after the start; stopTimer setting -1 also ends the loop at this check.
                while (remainingSeconds >= 0) {
                    Logs.e(TAG, "TimerActionAsyncTask... " + cancelled);
                    if (!cancelled) {
                        try {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e) {
                            Logs.e(TAG, "InterruptedException");
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            Logs.e(TAG, "Exception");
                            e.printStackTrace();
                        }

                        if (!cancelled) {
                            Message updateMsg = cameraHandler.obtainMessage();
                            updateMsg.what = 14;
                            remainingSeconds--;
                            updateMsg.arg1 = remainingSeconds;
                            updateMsg.arg2 = totalSeconds;

                            // At timeout, a face seen in the last 500 ms sends message 13,
                            // otherwise message 12; both carry -1 in arg1.
                            if (remainingSeconds <= -1) {
                                if (System.currentTimeMillis() - lastFaceTime < 500) {
                                    updateMsg.what = 13;
                                    appendLog("超时，未配合动作");
                                }
                                else {
                                    updateMsg.what = 12;
                                    appendLog("超时，未检测到人脸");
                                }
                            }
                            cameraHandler.sendMessage(updateMsg);
                            continue;
                        }
                    }
                    Logs.d(TAG, "timerActionCancel停止超时检测");

                    return;
                }

            }
        }
    }

    /**
     * Zeros the counts of the face-condition warnings so setState reports them again; the action
     * counts are kept.
     */
    private void resetFaceCounters()
    {
        faceNearCount = 0;
        faceFarCount = 0;
        faceOutOfRectCount = 0;
        occludedCount = 0;
        angleErrorCount = 0;
    }

    /**
     * Cancels the thread and sets remainingSeconds to -1, which also ends its loop at the next
     * condition check; it shares the instance monitor with startTimer.
     */
    private synchronized void stopTimer()
    {
        if (timerThread != null)
        {
            timerThread.cancel();
            remainingSeconds = -1;
            timerThread = null;
        }
    }

    /**
     * Writes the buffered log text to a file in the SDK directory when logging is on; it is called
     * on message 1.
     */
    private void saveLog()
    {
        if (config.isLog())
        {
            FileUtils.writeFile(SsDuck.MELDAVIK_FACE_DIR + "ECFaceLOG.txt", logBuffer.toString());
        }
    }

    /**
     * Sends message 2 for every face frame. Once captured and ready are both set, it finishes the
     * run: it stops the timer, crops and encodes each stored frame, and sends the list as message
     * 8.
     */
    private void packAndSend()
    {
        if (cameraHandler != null)
        {
            Message msg = Message.obtain(cameraHandler, 2);
            msg.sendToTarget();
        }
        if (result == null)
        {
            return;
        }
        if (captured && ready)
        {
            // finished makes handleMessage ignore further frames.
            finished = true;
            setState(100);
            stopTimer();
            if (frameBuffers.size() <= 0)
            {
                Logs.e(TAG, "采集图片数据失败");
                return;
            }
            int cropWidth = config.getImgWidth();
            int cropHeight = config.getImgHeight();
            // The crop is the configured size, clipped to the image and centred. Example: a 640 x
            // 480 image with a configured 480 x 640 gives a 480 x 480 crop at offset (80, 0).
            int actualW = imageSize[0] < cropWidth ? imageSize[0] : cropWidth;
            int actualH = imageSize[1] < cropHeight ? imageSize[1] : cropHeight;
            byte[] cropBuf = new byte[actualW * actualH * 3];
            // Both buffers are sized for a full BGR24 crop and reused for every frame.
            byte[] jpgBuf = new byte[actualW * actualH * 3];
            List<byte[]> croppedFrames = new ArrayList<>();
            long encodeStart = System.currentTimeMillis();
            for (int i = 0; i < frameBuffers.size(); i++)
            {
                if (frameBuffers.get(i) != null)
                {
                    // Crop a centered region of the configured size and encode it as JPEG
                    int offsetX = imageSize[0] / 2 - actualW / 2;
                    int offsetY = imageSize[1] / 2 - actualH / 2;
                    if (offsetY < 0)
                    {
                        offsetY = 0;
                    }
                    int[] cropRect = new int[]{offsetX, offsetY, actualW, actualH};
                    faceSdk.CropImg(cropBuf, cropRect, frameBuffers.get(i), imageSize[0], imageSize[1], 0, SsDuck.ENV_SET);
                    // The SDK crop is BGR; it is turned into RGB in place before JPEG encoding.
                    ImageNdk.BGR24ToRGB24(cropBuf);
                    int strLen = faceSdk.RgbToJpg(cropBuf, actualW, actualH, jpgBuf, 0, config.getImgCompress());
                    // Copies only the strLen bytes reported by the encoder into an array of exact
                    // size.
                    byte[] record = new byte[strLen];
                    System.arraycopy(jpgBuf, 0, record, 0, strLen);
                    croppedFrames.add(record);
                }
            }
            long encodeEnd = System.currentTimeMillis();
            Logs.d(TAG, "转化图像花费时间 " + (encodeEnd - encodeStart) + " ms");
            // The list of JPEG byte arrays travels as the message object.
            Message resultMsg = Message.obtain(cameraHandler, 8, croppedFrames);
            resultMsg.sendToTarget();
            stableCount = 0;
            captured = false;
            ready = false;
            appendLog("活体检测完成！");
            if (frameBuffers != null)
            {
                frameBuffers.clear();
                // Set to null after sending; finished stops the frame path that adds to it.
                frameBuffers = null;
            }
            result = null;
        }
    }

    /**
     * Called when an action passes: it zeros the action counts, starts the one-second pause and
     * posts onTake, advances the list, and restarts the timer; an empty list marks the run
     * complete for packAndSend.
     */
    private void resetAndRestart()
    {
        resetCounters();
        notifyTake();
        // This local holds advanceAction's result and is not the finished field, which only
        // packAndSend sets.
        boolean finished = advanceAction();
        if (finished)
        {
            ready = true;
            captured = true;
        }
        else
        {
            currentAction = actionList.get(0);
        }
        startTimer();
    }

    /**
     * Message 0 carries a frame in obj, with width in arg1 and height in arg2; message 9 restarts
     * the timer; message 1 shuts down; other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg)
    {
        if (!running)
        {
            Logs.e(TAG, "消息队列已经关闭");
            return;
        }
        switch (msg.what)
        {
            case 9:
            {
                startTimer();
                break;
            }
            case 0:
            {
                if (finished)
                {
                    Logs.d(TAG, "检活完毕");
                    return;
                }
                byte[] frameData = (byte[]) msg.obj;
                processFrame(frameData, msg.arg1, msg.arg2);
                break;
            }
            case 1:
            {
                running = false;
                // Quits the looper of the thread handling this message, which ends delivery to
                // this handler; the timer is then stopped and the log saved.
                Looper.myLooper().quit();
                stopTimer();
                saveLog();
                break;
            }
        }
    }
}
