// Stand-in for PanoramaGL's CGPoint, written from this project's callers
// (Detail360ViewPanoramicActivity): a point on the screen, in pixels.
package com.panoramagl.ios.structs;

public class CGPoint {

    public float x;
    public float y;

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
