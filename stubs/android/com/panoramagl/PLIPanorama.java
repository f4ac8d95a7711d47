// Stand-in for PanoramaGL's PLIPanorama, written from this project's callers
// (Detail360ViewPanoramicActivity): a panorama that hotspots are added to.
package com.panoramagl;

import com.panoramagl.hotspots.PLHotspot;

public interface PLIPanorama {

    void addHotspot(PLHotspot hotspot);
}
