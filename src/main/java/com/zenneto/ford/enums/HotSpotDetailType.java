/*
 * Two media kinds, Image and Video, for a hotspot detail.
 */
package com.zenneto.ford.enums;

public enum HotSpotDetailType {
    Image,
    Video
}
