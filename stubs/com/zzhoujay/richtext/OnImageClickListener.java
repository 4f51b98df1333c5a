// Stands for RichText 1.x (com.zzhoujay.richtext.OnImageClickListener): hears taps on an image of
// the text, with all image urls in order and the tapped one's index.
package com.zzhoujay.richtext;

import java.util.List;

public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
