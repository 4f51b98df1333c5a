/*
 * Routes runtime permission results for GroupChatActivity by request code. When granted, codes
 * 100, 101 and 102 call openImageChooser, openGallery and openCamera. When denied, the same codes
 * call onStorageDenied, onImageDenied and onCameraDenied. Other codes do nothing, no rationale is
 * ever shown, and needShowRationale returns false for every code.
 */
package com.bramebex.gridsplus.activity.chat;

import com.zhy.m.permission.PermissionProxy;

// GENERATED CODE.  
public class GroupChatActivity$$PermissionProxy implements PermissionProxy<GroupChatActivity> {
  @Override
  public void grant(GroupChatActivity target, int requestCode) {
    switch (requestCode) {
      case 100: target.openImageChooser(); break;

      case 101: target.openGallery(); break;

      case 102: target.openCamera(); break;

      default: break;
    }
  }

  @Override
  public void denied(GroupChatActivity target, int requestCode) {
    switch (requestCode) {
      case 100: target.onStorageDenied(); break;

      case 101: target.onImageDenied(); break;

      case 102: target.onCameraDenied(); break;

      default: break;
    }
  }

  @Override
  public void rationale(GroupChatActivity target, int requestCode) {
    switch (requestCode) {
      default: break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      default: break;
    }
    return false;
  }
}
