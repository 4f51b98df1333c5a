/*
 * Routes permission results for CheckActivity by request code: code 200 goes to the location
 * handlers and 201 to the storage handlers, while any other code does nothing. No rationale is
 * ever shown, because rationale is empty and needShowRationale returns false for every code.
 */
package com.bramebex.gridsplus.activity.apply.check;

import com.zhy.m.permission.PermissionProxy;

public class CheckActivity$$PermissionProxy implements PermissionProxy<CheckActivity> {
    @Override
    public void grant(CheckActivity target, int requestCode) {
        // The codes here must match the numbers in CheckActivity's @PermissionGrant annotations,
        // or a grant reaches no handler.
        switch (requestCode) {
            case 200:
                target.onLocationPermissionGranted();
                break;
            case 201:
                target.onStoragePermissionGranted();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(CheckActivity target, int requestCode) {
        // Same code mapping as grant, but to the @PermissionDenied handlers, which only show a
        // toast.
        switch (requestCode) {
            case 200:
                target.onLocationPermissionDenied();
                break;
            case 201:
                target.onStoragePermissionDenied();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(CheckActivity target, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
