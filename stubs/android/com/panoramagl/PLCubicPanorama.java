// Stand-in for PanoramaGL's PLCubicPanorama, written from this project's callers
// (Detail360ViewPanoramicActivity): the six face images of a cube and its hotspots.
package com.panoramagl;

import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.hotspots.PLHotspot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class PLCubicPanorama implements PLIPanorama {

    final Map<PLCubeFaceOrientation, PLImage> faces = new EnumMap<PLCubeFaceOrientation, PLImage>(PLCubeFaceOrientation.class);
    final List<PLHotspot> hotspots = new ArrayList<PLHotspot>();

    /** The GL context is not used: the stand-in draws no textures. */
    public void setImage(GL10 gl, PLImage image, PLCubeFaceOrientation face) {
        faces.put(face, image);
    }

    @Override
    public void addHotspot(PLHotspot hotspot) {
        hotspots.add(hotspot);
    }
}
