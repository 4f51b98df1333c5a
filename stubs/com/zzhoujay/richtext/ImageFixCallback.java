// Stands for RichText 1.x (com.zzhoujay.richtext.ImageFixCallback): lets the caller adjust an
// image's size, once before loading (imageReady false) and once with its real size (true).
package com.zzhoujay.richtext;

public interface ImageFixCallback {
    void onFix(ImageHolder holder, boolean imageReady);
}
