/*
 * Routes permission-request outcomes for AddNoticeActivity by request code. Code 300 (write
 * storage) goes to publishNotice on grant or to onWritePermissionDenied on refusal, and 301 (read
 * storage) goes to onReadPermissionGranted or onReadPermissionDenied. Other codes are ignored, and
 * needShowRationale returns false for every code.
 */
package com.bramebex.gridsplus.activity.apply.notice;

import com.zhy.m.permission.PermissionProxy;

public class AddNoticeActivity$$PermissionProxy implements PermissionProxy<AddNoticeActivity> {
    @Override
    public void grant(AddNoticeActivity object, int requestCode) {
        switch (requestCode){
            case 300:
                object.publishNotice();
                break;
            case 301:
                object.onReadPermissionGranted();
                break;
            default:
                break;
        }

    }

    @Override
    public void denied(AddNoticeActivity object, int requestCode) {
        switch (requestCode){
            case 300:
                object.onWritePermissionDenied();
                break;
            case 301:
                object.onReadPermissionDenied();
                break;
            default:
                break;
        }

    }

    @Override
    public void rationale(AddNoticeActivity object, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
