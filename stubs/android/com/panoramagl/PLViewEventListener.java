// Stand-in for PanoramaGL's PLViewEventListener, written from this project's callers
// (Detail360ViewPanoramicActivity): told when a hotspot of the view is tapped.
package com.panoramagl;

import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;

public interface PLViewEventListener {

    void onDidClickHotspot(PLIView view, PLHotspot hotspot, CGPoint screenPoint, PLPosition scene3DPoint);
}
