/*
 * Collects a title, a link and an image path through setters, then show builds one ACTION_SEND
 * intent and opens it in a chooser. Setters only store values, so they can be called in any order
 * before show.
 */
package com.bramebex.gridsplus.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * One-tap share: the title, the link and the image go to the platform's share sheet. The share
 * sheet picks the target app itself, so the platform, theme, dialog, SSO and site settings change
 * nothing.
 */
public class OnekeyShare {

    private String title;
    private String url;
    private String imagePath;

    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only fills an empty link, so setUrl wins in either order: setUrl(a) then setTitleUrl(b)
     * keeps a, and setTitleUrl(b) then setUrl(a) also keeps a.
     */
    public void setTitleUrl(String titleUrl) {
        if (url == null) {
            url = titleUrl;
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
    }

    public void show(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // With no link the text is the title alone; with title "T" and url "u" it is "T u".
        intent.putExtra(Intent.EXTRA_TEXT, url == null ? title : title + " " + url);
        // The image is attached only when the path names an existing file; otherwise the share is
        // text only.
        if (imagePath != null && new File(imagePath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, title);
        // The new-task flag lets show start the chooser from a Context that is not an Activity.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
