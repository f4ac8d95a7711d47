// Stand-in for PanoramaGL's PLHotspot, written from this project's callers
// (Detail360ViewPanoramicActivity): a marker image at a pitch (atv) and yaw (ath) in degrees,
// its width and height given as parts of the view, named by an identifier.
package com.panoramagl.hotspots;

import com.panoramagl.PLImage;

public class PLHotspot {

    private final long identifier;
    private final PLImage image;
    private final float atv;
    private final float ath;
    private final float width;
    private final float height;

    public PLHotspot(long identifier, PLImage image, float atv, float ath, float width, float height) {
        this.identifier = identifier;
        this.image = image;
        this.atv = atv;
        this.ath = ath;
        this.width = width;
        this.height = height;
    }

    public long getIdentifier() {
        return identifier;
    }

    public PLImage getImage() {
        return image;
    }

    public float getAtv() {
        return atv;
    }

    public float getAth() {
        return ath;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
