/*
 * Routes the outcome of a ChatActivity permission request to the activity method for its request
 * code. On grant, 100 calls pickImage, 101 calls pickFromGallery and 102 calls openCamera. On
 * denial, the same codes call onStorageDenied, onImageDenied and onCameraDenied. Any other code
 * does nothing, rationale is empty and needShowRationale returns false for every code.
 */
package com.bramebex.gridsplus.activity.chat;

import com.zhy.m.permission.PermissionProxy;

public class ChatActivity$$PermissionProxy implements PermissionProxy<ChatActivity> {

    @Override
    public void grant(ChatActivity source, int requestCode) {
        switch (requestCode){
            case 100:
                source.pickImage();
                break;
            case 101:
                source.pickFromGallery();
                break;
            case 102:
                source.openCamera();
                break;
        }
    }
    @Override
    public void denied(ChatActivity source, int requestCode) {
        switch (requestCode){
            case 100:
                source.onStorageDenied();
                break;
            case 101:
                source.onImageDenied();
                break;
            case 102:
                source.onCameraDenied();
                break;
        }
    }
    @Override
    public void rationale(ChatActivity source, int requestCode) {
    }
    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
