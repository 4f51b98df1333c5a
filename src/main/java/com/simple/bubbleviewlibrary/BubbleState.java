/*
 * Holds a bubble's size and position. setPosition changes both coordinates together, while size
 * changes separately through setSize.
 */
package com.simple.bubbleviewlibrary;

public class BubbleState {
    float size;
    float posX;
    float posY;

    public BubbleState(float size, float posX, float posY) {
        this.size = size;
        this.posX = posX;
        this.posY = posY;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }
}
