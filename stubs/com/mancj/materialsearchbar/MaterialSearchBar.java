/**
 * Stand-in for MaterialSearchBar (com.mancj.materialsearchbar), which no registry serves: a row
 * of [back button][text field][search button]. Focusing the field enables search; the search
 * button or the keyboard's search key confirms the text; the back button leaves search. Takes
 * android:hint from the layout. This stand-in has no navigation or speech buttons.
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MaterialSearchBar extends LinearLayout {
    /**
     * This stub never passes BUTTON_SPEECH or BUTTON_NAVIGATION to onButtonClicked, because it has
     * no such buttons; the library reports clicks on them.
     */
    public static final int BUTTON_SPEECH = 1;
    public static final int BUTTON_NAVIGATION = 2;
    public static final int BUTTON_BACK = 3;

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final EditText mSearchEdit;
    private final ImageButton mBackButton;
    private OnSearchActionListener mListener;

    public MaterialSearchBar(Context context) {
        this(context, null);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mBackButton = new ImageButton(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mBackButton.setBackground(null);
        mBackButton.setVisibility(GONE);
        mBackButton.setOnClickListener(v -> disableSearch());
        addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSearchEdit = new EditText(context);
        mSearchEdit.setSingleLine();
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdit.setBackground(null);
        if (attrs != null) {
            int hintRes = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            mSearchEdit.setHint(hintRes != 0 ? context.getText(hintRes) : attrs.getAttributeValue(ANDROID_NS, "hint"));
        }
        mSearchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mBackButton.setVisibility(VISIBLE);
                if (mListener != null) {
                    mListener.onSearchStateChanged(true);
                }
            }
        });
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                confirm();
                return true;
            }
            return false;
        });
        addView(mSearchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageButton searchButton = new ImageButton(context);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setBackground(null);
        searchButton.setOnClickListener(v -> confirm());
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        mListener = listener;
    }

    private void confirm() {
        hideKeyboard();
        if (mListener != null) {
            mListener.onSearchConfirmed(mSearchEdit.getText());
        }
    }

    private void disableSearch() {
        hideKeyboard();
        mSearchEdit.clearFocus();
        mBackButton.setVisibility(GONE);
        if (mListener != null) {
            mListener.onButtonClicked(BUTTON_BACK);
            mListener.onSearchStateChanged(false);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
    }

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }
}
