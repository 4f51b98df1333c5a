// Stands for RichText 1.x (com.zzhoujay.richtext.ImageHolder): one image of the text, its source,
// position and display size; autoFix widens it to the text's width.
package com.zzhoujay.richtext;

public class ImageHolder {
    private final String src;
    private final int position;
    private int width;
    private int height;
    private boolean autoFix;

    public ImageHolder(String src, int position) {
        this.src = src;
        this.position = position;
    }

    public String getSrc() {
        return src;
    }

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isAutoFix() {
        return autoFix;
    }

    public void setAutoFix(boolean autoFix) {
        this.autoFix = autoFix;
    }
}
