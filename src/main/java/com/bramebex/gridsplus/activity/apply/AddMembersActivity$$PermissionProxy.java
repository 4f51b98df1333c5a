/*
 * Routes runtime-permission outcomes for AddMembersActivity. Request code 100 goes to its storage
 * granted or denied handler, and other codes are ignored. No rationale is ever shown.
 */
package com.bramebex.gridsplus.activity.apply;

import com.zhy.m.permission.PermissionProxy;

public class AddMembersActivity$$PermissionProxy implements PermissionProxy<AddMembersActivity> {

    @Override
    public void grant(AddMembersActivity p, int requestCode) {
        switch (requestCode) {
            case 100: {
                p.onStoragePermissionGranted();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void denied(AddMembersActivity p, int requestCode) {
        switch (requestCode) {
            case 100: {
                p.onStoragePermissionDenied();

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void rationale(AddMembersActivity p, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // The switch has only a default branch, so the answer is false for every request code.
        switch (requestCode) {

            default:
                return false;
        }

    }
}
