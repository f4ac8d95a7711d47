/*
 * Five font styles, each also named as a face in Constants.FontFaces.
 */
package com.zenneto.ford.enums;

public enum FontType {
    Regular,
    RegularItalic,
    ExtraLight,
    ExtraLightItalic,
    Thin;
}
