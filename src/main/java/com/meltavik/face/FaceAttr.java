/*
 * Holds one frame's face results in fixed-size int arrays that the array getters hand out by
 * reference, so a query can write into them directly. The scalar getters then read single slots.
 * Nothing here resets the arrays, so values stay until the next write.
 */
package com.meltavik.face;

/**
 * One frame's face values, each array filled by SsDuck.SsMobiIsoGo with its query code.
 */
public class FaceAttr {
    /**
     * Slot 4 is the confidence that getConfidence reads.
     */
    private final int[] faceRect = new int[5];          // 1: x, y, w, h, confidence
    private final int[] faceIdArray = new int[1];       // 4
    private final int[] facePoints = new int[212];      // 10006
    private final int[] eyeArrayDegree = new int[1];    // 10
    private final int[] eyesArrayDegree = new int[2];   // 6
    private final int[] mouthArrayDegree = new int[1];  // 8
    /**
     * Read in the order yaw, pitch, roll by the three head getters.
     */
    private final int[] headPosition = new int[3];      // 0: yaw, pitch, roll
    private final int[] occlusionArray = new int[3];    // 10009
    private final int[] maskArray = new int[1];         // 10010
    private final int[] hackArray = new int[3];         // 10008

    /**
     * These return the live arrays, not copies, so a caller's writes change this object.
     */
    public int[] getFaceRect() { return faceRect; }
    public int[] getFaceIdArray() { return faceIdArray; }
    public int[] getFacePoints() { return facePoints; }
    public int[] getEyeArrayDegree() { return eyeArrayDegree; }
    public int[] getEyesArrayDegree() { return eyesArrayDegree; }
    public int[] getMouthArrayDegree() { return mouthArrayDegree; }
    public int[] getHeadPosition() { return headPosition; }
    public int[] getOcclusionArray() { return occlusionArray; }
    public int[] getMaskArray() { return maskArray; }
    public int[] getHackArray() { return hackArray; }

    /**
     * Each scalar getter reads one fixed slot; for example, getRightEyeDegree returns
     * eyesArrayDegree[1].
     */
    public int getFaceId() { return faceIdArray[0]; }
    public int getConfidence() { return faceRect[4]; }
    public int getEyeDegree() { return eyeArrayDegree[0]; }
    public int getLeftEyeDegree() { return eyesArrayDegree[0]; }
    public int getRightEyeDegree() { return eyesArrayDegree[1]; }
    public int getMouthDegree() { return mouthArrayDegree[0]; }
    public int getYawDegree() { return headPosition[0]; }
    public int getPitchDegree() { return headPosition[1]; }
    public int getRollDegree() { return headPosition[2]; }
    /**
     * The numberless occlusion and hack getters read slot 0; the numbered ones read slots 1 and 2.
     */
    public int getOcclusion() { return occlusionArray[0]; }
    public int getOcclusion1() { return occlusionArray[1]; }
    public int getOcclusion2() { return occlusionArray[2]; }
    public int getMask() { return maskArray[0]; }
    public int getHack() { return hackArray[0]; }
    public int getHack1() { return hackArray[1]; }
    public int getHack2() { return hackArray[2]; }
}
