/*
 * Holds a two-dimensional displacement whose two values setOffset assigns together.
 */
package com.simple.bubbleviewlibrary;

public class BubbleOffset {
    float offsetX;
    float offsetY;

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
