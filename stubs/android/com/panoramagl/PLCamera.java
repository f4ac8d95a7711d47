// Stand-in for PanoramaGL's camera, written from this project's callers
// (Detail360ViewPanoramicActivity): keeps the pitch and yaw ranges (degrees), the reversed
// rotation and the rotate sensitivity. PLView places hotspots within these ranges.
package com.panoramagl;

public class PLCamera {

    float pitchMin = -90.0f;
    float pitchMax = 90.0f;
    float yawMin = -180.0f;
    float yawMax = 180.0f;
    boolean reverseRotation;
    float rotateSensitivity;

    public void setPitchRange(float min, float max) {
        pitchMin = min;
        pitchMax = max;
    }

    public void setYawRange(float min, float max) {
        yawMin = min;
        yawMax = max;
    }

    public void setReverseRotation(boolean reverseRotation) {
        this.reverseRotation = reverseRotation;
    }

    public void setRotateSensitivity(float rotateSensitivity) {
        this.rotateSensitivity = rotateSensitivity;
    }
}
