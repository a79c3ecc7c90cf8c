/*
 * Pairs an image URL, fixed at construction, with a selection flag that starts false and is
 * changed only through setSelected.
 */
package com.belnebex.androidqushuiyin.util.entity;

/**
 * 结果页中的一张图片及其选中状态
 */
public class ImageItem {
    private final String url;
    private boolean selected;

    public ImageItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
