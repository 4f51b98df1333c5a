// Stands for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube.views.ptr.PtrHandler2):
// a handler that also hears pulls at the bottom.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {
    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
