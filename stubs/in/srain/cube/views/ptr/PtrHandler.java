// Stands for Ultra Pull-To-Refresh (in.srain.cube.views.ptr.PtrHandler), load-more fork: the
// refresh side of a PtrFrameLayout's handler.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
