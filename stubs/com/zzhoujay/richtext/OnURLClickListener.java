// Stands for RichText 1.x (com.zzhoujay.richtext.OnURLClickListener): hears link taps; true means
// handled, else the link opens as usual.
package com.zzhoujay.richtext;

public interface OnURLClickListener {
    boolean urlClicked(String url);
}
