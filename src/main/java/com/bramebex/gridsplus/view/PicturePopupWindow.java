/*
 * Inflates the picture menu as a focusable, full-width popup and wires only cancel itself. The
 * three action buttons share one listener given later through setClickListener, so that listener
 * must tell them apart by view id.
 */
package com.bramebex.gridsplus.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bramebex.gridsplus.R;

/**
 * Bottom menu for a picture: share, save, scan (R.id.btnSharePic, btnSavePic, btnScanPic go to the
 * caller's listener) and cancel.
 */
public class PicturePopupWindow extends PopupWindow {

    private final View content;

    public PicturePopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_picture, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Kept so setClickListener can find the buttons after construction.
        content = getContentView();
        setOutsideTouchable(true);
        // The transparent background lets a touch outside the popup dismiss it on older platforms
        // too.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.findViewById(R.id.btnCancelPic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call before showing, as the actions do nothing until then; a second call replaces the
     * listener on all three.
     */
    public void setClickListener(View.OnClickListener listener) {
        content.findViewById(R.id.btnSharePic).setOnClickListener(listener);
        content.findViewById(R.id.btnSavePic).setOnClickListener(listener);
        content.findViewById(R.id.btnScanPic).setOnClickListener(listener);
    }
}
