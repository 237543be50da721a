package com.welderix.toka.model;

/**
 * A row of Main's drawer menu: the image shown for it.
 */
public class ItemSlideMenu {

    private int imgId;

    public ItemSlideMenu(int imgId) {
        this.imgId = imgId;
    }

    public int getImgId() {
        return imgId;
    }
}
