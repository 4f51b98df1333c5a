/*
 * A URLSpan whose click is first offered to an OnURLClickListener, which takes it over by
 * returning true; otherwise the normal URLSpan click runs.
 */
package com.zzhoujay.richtext;

import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

class CallableURLSpan extends URLSpan {

    private OnURLClickListener onURLClickListener;

    public CallableURLSpan(String url, OnURLClickListener onURLClickListener) {
        super(url);
        this.onURLClickListener = onURLClickListener;
    }

    /**
     * The listener is not part of the parcel, so it must be supplied again when restoring from
     * one.
     */
    public CallableURLSpan(Parcel src, OnURLClickListener onURLClickListener) {
        super(src);
        this.onURLClickListener = onURLClickListener;
    }

    @Override
    public void onClick(View widget) {
        if(onURLClickListener==null || !onURLClickListener.urlClicked(getURL()))
            super.onClick(widget);
    }
}
