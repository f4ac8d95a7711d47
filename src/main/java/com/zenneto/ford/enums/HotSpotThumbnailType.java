/*
 * Two thumbnail forms for a hotspot: one image or an image sequence.
 */
package com.zenneto.ford.enums;

public enum HotSpotThumbnailType {
    Image,
    ImageSequence;

}
