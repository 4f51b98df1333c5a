/*
 * Builds the chat input bar from its layout and sends every click through one onClick that
 * branches on the view id. The panel container fl_chat_panel holds the emoji and function
 * containers, and togglePanel keeps at most one of them visible. Each container's fragment is
 * added on its first opening through the host's support FragmentManager, and later openings reuse
 * it. The panel and the soft keyboard take turns: opening a panel hides the keyboard, closing it
 * with its own button brings the keyboard back, and tapping the field closes the panel. The
 * listener is told about sends, panel openings and panel closings.
 */
package com.bramebex.gridsplus.activity.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.activity.chat.GroupChatActivity;
import com.bramebex.gridsplus.activity.chat.function.ChatFuncFragment;

import io.github.rockerhieu.emojicon.EmojiconsFragment;

/**
 * Chat input bar: the text field with send, and below it one panel at a time, the emoji panel or
 * the functions panel (ChatFuncFragment). Both panels are fragments of the host activity, which
 * must implement their listeners. In a group chat, typing "@" opens the member picker, whose
 * choice the group chat puts into the field.
 */
public class ChatKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * The inflated views are kept once and reused by every handler.
     */
    private EditText editText;
    private View panel;
    private View emojiPanel;
    private View funcPanel;
    private ChatKeyboardListener listener;

    public ChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's children become children of this LinearLayout, and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.chat_keyboard, this, true);
        editText = (EditText) findViewById(R.id.et_chat_input);
        panel = findViewById(R.id.fl_chat_panel);
        emojiPanel = findViewById(R.id.fl_chat_emoji);
        funcPanel = findViewById(R.id.fl_chat_func);
        findViewById(R.id.iv_chat_emoji).setOnClickListener(this);
        findViewById(R.id.iv_chat_func).setOnClickListener(this);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        // A tap on the field closes any open panel so the panel and the keyboard are not both up.
        editText.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single "@" typed in a group chat opens the member picker.
                if (count == 1 && s.charAt(start) == '@' && getActivity() instanceof GroupChatActivity) {
                    // The picker starts with an empty list under "selected_list".
                    getActivity().startActivity(AddMembersActivity.createIntent(getActivity(), "选择多人聊天成员")
                            .putParcelableArrayListExtra("selected_list", new java.util.ArrayList<android.os.Parcelable>()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnOperationListener(ChatKeyboardListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_chat_send) {
            String text = editText.getText().toString();
            // Whitespace-only text is neither sent nor cleared; otherwise the untrimmed text goes
            // to the listener.
            if (text.trim().length() > 0 && listener != null) {
                listener.onSendText(text);
                // The field is cleared only after the listener has received the text.
                editText.setText("");
            }
        } else if (id == R.id.iv_chat_emoji) {
            togglePanel(emojiPanel, funcPanel);
        } else if (id == R.id.iv_chat_func) {
            togglePanel(funcPanel, emojiPanel);
        } else if (id == R.id.et_chat_input) {
            hidePanel();
        }
    }

    /** Shows the given panel in place of the other, or closes it when it is already showing. */
    private void togglePanel(View show, View hide) {
        // A second tap on the button of the panel already showing closes it and reopens the
        // keyboard; a tap on the other button switches panels.
        if (isPanelShowing() && show.getVisibility() == VISIBLE) {
            hidePanel();
            showKeyboard(getActivity());
            return;
        }
        // The fragment is added before the containers become visible, so a panel never opens
        // empty.
        addPanelFragment(show.getId());
        hideKeyboard(getActivity());
        // The other container is hidden first, so exactly one panel is visible.
        hide.setVisibility(GONE);
        show.setVisibility(VISIBLE);
        panel.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onPanelOpened();
        }
    }

    private void addPanelFragment(int containerId) {
        FragmentManager manager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        // Checking for an existing fragment means each container gets its fragment once. The host
        // must be a FragmentActivity for the cast above.
        if (manager.findFragmentById(containerId) == null) {
            // Any container other than the emoji one gets the function panel.
            Fragment fragment = containerId == R.id.fl_chat_emoji ? EmojiconsFragment.newInstance(false) : new ChatFuncFragment();
            // commitNow attaches the fragment synchronously before the panel is shown; the
            // state-loss variant lets it run even after the activity saved its state.
            manager.beginTransaction().add(containerId, fragment).commitNowAllowingStateLoss();
        }
    }

    public boolean isPanelShowing() {
        return panel.getVisibility() == VISIBLE;
    }

    public void hidePanel() {
        // The listener hears onPanelClosed only when a visible panel is actually hidden, so
        // repeated calls do not report twice.
        if (isPanelShowing()) {
            panel.setVisibility(GONE);
            if (listener != null) {
                listener.onPanelClosed();
            }
        }
    }

    /** Shows or hides the panel area without telling the listener. */
    public void setBottomBarVisibility(int visibility) {
        // Unlike hidePanel and togglePanel, this leaves the listener uninformed, so its own
        // open/closed tracking can drift.
        panel.setVisibility(visibility);
    }

    public void showKeyboard(Activity activity) {
        // Focus comes first, because showSoftInput works on the view that has focus.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, which identifies the window whose keyboard is closed.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps wrappers such as ContextThemeWrapper until it reaches an Activity; the host
        // context must wrap one.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public interface ChatKeyboardListener {
        void onSendText(String content);

        void onPanelOpened();

        void onPanelClosed();
    }
}
