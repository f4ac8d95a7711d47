// Stand-in for PanoramaGL's PLCubeFaceOrientation, written from this project's callers
// (Detail360ViewPanoramicActivity): the six faces of a cubic panorama.
package com.panoramagl.enumeration;

public enum PLCubeFaceOrientation {
    PLCubeFaceOrientationFront,
    PLCubeFaceOrientationBack,
    PLCubeFaceOrientationLeft,
    PLCubeFaceOrientationRight,
    PLCubeFaceOrientationUp,
    PLCubeFaceOrientationDown
}
