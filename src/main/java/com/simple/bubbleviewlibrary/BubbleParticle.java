/*
 * A particle whose position, size and scale update changes randomly, pushed further by a larger
 * animation ratio.
 */
package com.simple.bubbleviewlibrary;

import java.util.Random;

public class BubbleParticle {
    public static int defaultCount = 10;
    float x;
    float y;
    float size;
    int kind;
    float scale;
    Random random = new Random();

    public BubbleParticle(float x, float y, float size, int kind) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.kind = kind;
    }

    /**
     * nextInt needs a positive bound, so maxWidth must be at least 1 and maxHeight at least 2. y
     * only grows. With ratio 0.5, scale falls between 0.5 and 1.0.
     */
    public void update(float ratio, int maxWidth, int maxHeight) {
        this.x += random.nextInt(maxWidth) * ratio * (random.nextFloat() - 0.5f);
        this.y += random.nextInt(maxHeight / 2) * ratio;
        this.size -= random.nextInt(2) * ratio;
        this.scale = (1 - ratio) * (random.nextFloat() + 1.0f);
    }
}
