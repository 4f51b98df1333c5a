/*
 * Shows a grid of six chat actions and reports the tapped one to a host as a ChatShareType.
 * Labels, icons and share types are all paired by grid position. On attach the host activity is
 * tried first, then the parent fragment, and attaching fails if neither implements
 * OnFunctionSelectedListener. initData relies on items and gridView already set by initViews.
 */
package com.bramebex.gridsplus.activity.chat.function;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.chat.ChatShareType;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.fragment.BaseContentFragment;
import com.bramebex.gridsplus.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * <p>功能扩展页<p/>
 */
public class ChatFuncFragment extends BaseContentFragment {

    /**
     * LABELS and ICONS are matched by index, and the click switch maps the same indexes to share
     * types, so all three must keep the same order.
     */
    private static final String[] LABELS = {"拍照", "图片", "文件", "任务", "项目", "审批"};
    private static final int[] ICONS = {
            R.mipmap.ic_wechat_camera,
            R.mipmap.ic_wechat_pic,
            R.mipmap.ic_wechat_document,
            R.mipmap.ic_wechat_tank,
            R.mipmap.ic_wechat_target,
            R.mipmap.ic_wechat_workflow
    };

    private GridView gridView;
    private List<String> items;
    private BaseViewHolderAdapter<String> adapter;

    private OnFunctionSelectedListener listener;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // A fixed-size list backed by LABELS, so adding or removing items throws
        // UnsupportedOperationException.
        items = Arrays.asList(LABELS);
        gridView = (GridView) view.findViewById(R.id.gv_chat_item);
    }

    @Override
    protected void initData() {
        adapter = new BaseViewHolderAdapter<String>(getActivity(), items, R.layout.gridview_chat_tool_item) {
            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                holder.setText2(R.id.tv_text, item);
                // A label without a matching icon would throw ArrayIndexOutOfBoundsException here.
                holder.setImageResource2(R.id.iv_icon, ICONS[position]);
            }
        };
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //拍照：0，图片：1，文件：2，任务：3，项目：4，审批：5
                LogUtils.logError("position:" + position);
                // A position outside 0 to 5 leaves this null, and the null is still passed to the
                // listener.
                ChatShareType shareType = null;
                switch (position) {
                    case 0:
                        shareType = ChatShareType.CAMERA;
                        break;
                    case 1:
                        shareType = ChatShareType.IMAGE;
                        break;
                    case 2:
                        shareType = ChatShareType.FILE;
                        break;
                    case 3:
                        shareType = ChatShareType.TASK;
                        break;
                    case 4:
                        shareType = ChatShareType.PROJECT;
                        break;
                    case 5:
                        shareType = ChatShareType.APPROVAL;
                        break;
                }
                dispatchFunction(shareType);
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_func;
    }

    public static ChatFuncFragment newInstance() {
        // The argument bundle is empty; nothing is read from it.
        Bundle args = new Bundle();
        ChatFuncFragment fragment = new ChatFuncFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity wins even when the parent fragment also implements the interface.
        if (getActivity() instanceof OnFunctionSelectedListener) {
            listener = (OnFunctionSelectedListener) getActivity();
        }else if (getParentFragment() instanceof OnFunctionSelectedListener) {
            listener = (OnFunctionSelectedListener) getParentFragment();
        }else {
            // The exception aborts attaching, so a host that implements neither interface fails as
            // soon as the fragment attaches.
            throw new IllegalArgumentException(context + " must implement interface " +
                    OnFunctionSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        // Cleared so taps arriving after detach are dropped by the null check in dispatchFunction.
        listener = null;
        super.onDetach();
    }
    
    private void dispatchFunction(ChatShareType function) {
        if (listener != null) {
            listener.onFunctionSelected(function);
        }
    }
    
    public interface OnFunctionSelectedListener {
        void onFunctionSelected(ChatShareType function);
    }
    
}
