package com.zenneto.ford.models;

import android.graphics.Bitmap;

import com.zenneto.ford.utils.FileOperators;

/**
 * One colour of a car's palette, read from CarData_<catalogId>/Colors/colorPalette.xml. Its two
 * pictures are CarData_<catalogId>/Colors/<imageName>_front.png and <imageName>_back.png, read
 * from storage each time they are asked for.
 */
public class ColorPalette {
    private int catalogId = -1;
    private String title;
    private String smallTitle;
    private String bigTitle;
    private String imageName;

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSmallTitle() {
        return smallTitle;
    }

    public void setSmallTitle(String smallTitle) {
        this.smallTitle = smallTitle;
    }

    public String getBigTitle() {
        return bigTitle;
    }

    public void setBigTitle(String bigTitle) {
        this.bigTitle = bigTitle;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Null when the picture is missing or cannot be decoded.
     */
    public Bitmap getFrontImage() {
        return FileOperators.ReadColorPaletteImage(catalogId, imageName + "_front");
    }

    /**
     * Null when the picture is missing or cannot be decoded.
     */
    public Bitmap getBackImage() {
        return FileOperators.ReadColorPaletteImage(catalogId, imageName + "_back");
    }
}
