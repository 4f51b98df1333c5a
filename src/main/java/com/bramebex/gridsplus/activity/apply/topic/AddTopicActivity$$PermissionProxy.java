/*
 * Routes permission results for AddTopicActivity by request code. Code 300 maps to
 * compressAndUploadImage on grant and to onWriteStorageDenied on denial. Code 301 maps to
 * openImageSelector on grant and to onReadStorageDenied on denial. Any other code does nothing.
 */
package com.bramebex.gridsplus.activity.apply.topic;

import com.zhy.m.permission.PermissionProxy;

public class AddTopicActivity$$PermissionProxy implements PermissionProxy<AddTopicActivity> {
    @Override
    public void grant(AddTopicActivity host, int requestCode) {
        switch (requestCode){
            case 300:
                host.compressAndUploadImage();
                break;
            case 301:
                host.openImageSelector();
                break;
        }
    }

    @Override
    public void denied(AddTopicActivity host, int requestCode) {
        switch (requestCode){
            case 300:
                host.onWriteStorageDenied();
                break;
            case 301:
                host.onReadStorageDenied();
                break;
        }
    }

    @Override
    public void rationale(AddTopicActivity host, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Always false, so no rationale step occurs and rationale above is left empty.
        return false;
    }
}
