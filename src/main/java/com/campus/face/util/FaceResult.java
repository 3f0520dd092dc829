package com.campus.face.util;

import android.graphics.PointF;

/**
 * 一帧中检测到的一张人脸：编号、两眼中点、两眼间距、可信度、姿态角和检测时间。
 * clear() 之后中点为 (0,0)，FaceOverlayView 据此跳过该脸。
 */
public class FaceResult {
    private int id;
    private PointF midEye;
    private float eyesDist;
    private float confidence;
    private float pose;
    private long time;

    /**
     * Confidence starts at 0.4, and clear() also resets it to 0.4. A midEye of (0,0) marks an
     * empty slot.
     */
    public FaceResult() {
        id = 0;
        midEye = new PointF(0.0f, 0.0f);
        eyesDist = 0.0f;
        confidence = 0.4f;
        pose = 0.0f;
        time = System.currentTimeMillis();
    }

    public void set(int id, PointF midEye, float eyesDist, float confidence, float pose, long time) {
        this.id = id;
        // Copies the coordinates into this face's own PointF, so the caller can reuse its point.
        this.midEye.set(midEye.x, midEye.y);
        this.eyesDist = eyesDist;
        this.confidence = confidence;
        this.pose = pose;
        this.time = time;
    }

    public void clear() {
        set(0, new PointF(0.0f, 0.0f), 0.0f, 0.4f, 0.0f, System.currentTimeMillis());
    }

    /**
     * Only this setter is synchronized on the instance; set(), clear() and the getters are not.
     */
    public synchronized void setFace(int id, PointF midEye, float eyesDist, float confidence, float pose, long time) {
        set(id, midEye, eyesDist, confidence, pose, time);
    }

    public float eyesDistance() {
        return eyesDist;
    }

    public void getMidPoint(PointF pt) {
        pt.set(midEye.x, midEye.y);
    }

    /**
     * Returns the internal PointF, so changing it changes this face. Use getMidPoint to get a
     * copy.
     */
    public PointF getMidEye() {
        return midEye;
    }

    public float getConfidence() {
        return confidence;
    }

    public float getPose() {
        return pose;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }
}
