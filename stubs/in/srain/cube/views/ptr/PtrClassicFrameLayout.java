// Stands for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube.views.ptr.PtrClassicFrameLayout):
// a PtrFrameLayout with plain text header and footer and a remembered last update time.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PtrClassicFrameLayout extends PtrFrameLayout {
    private static final String PREFS = "cube_ptr_classic_last_update";

    private TextView header, footer;
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The header and footer are plain TextViews whose text changes with the pull. The library's
     * classic header also shows a rotating arrow and a progress spinner.
     */
    private void initViews() {
        header = label();
        footer = label();
        setHeaderView(header);
        setFooterView(footer);
        header.setText("下拉刷新");
        footer.setText("上拉加载更多");
    }

    private TextView label() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
    }

    @Override
    protected void onUIPositionChange(boolean isFooter, boolean overOffset, byte state) {
        if (isFooter) {
            footer.setText(overOffset ? "释放加载" : "上拉加载更多");
        } else {
            String text = overOffset ? "释放刷新" : "下拉刷新";
            long last = lastUpdateKey == null ? 0 : prefs().getLong(lastUpdateKey, 0);
            if (last > 0) {
                text += "\n上次更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(last));
            }
            header.setText(text);
        }
    }

    @Override
    protected void onUIRefreshBegin(boolean isFooter) {
        (isFooter ? footer : header).setText(isFooter ? "加载中..." : "刷新中...");
    }

    @Override
    protected void onUIRefreshComplete(boolean isFooter) {
        if (!isFooter && lastUpdateKey != null) {
            prefs().edit().putLong(lastUpdateKey, System.currentTimeMillis()).apply();
        }
        header.setText("下拉刷新");
        footer.setText("上拉加载更多");
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
