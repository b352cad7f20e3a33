/**
 * Stand-in for SearchBox (com.wyt.searchbox), which no registry serves: a dialog with a keyword
 * field; the search key of the keyboard or the search button hands the trimmed keyword to the
 * listener and closes the dialog.
 */
package com.wyt.searchbox;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.wyt.searchbox.custom.IOnSearchClickListener;

public class SearchFragment extends DialogFragment {
    private IOnSearchClickListener listener;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public void setOnSearchClickListener(IOnSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText keywordEdit = new EditText(getActivity());
        keywordEdit.setSingleLine(true);
        keywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEdit.setHint(android.R.string.search_go);
        keywordEdit.setOnEditorActionListener((v, actionId, event) -> {
            search(keywordEdit);
            return true;
        });
        return new AlertDialog.Builder(getActivity())
                .setView(keywordEdit)
                .setPositiveButton(android.R.string.search_go, (dialog, which) -> search(keywordEdit))
                .create();
    }

    private void search(EditText keywordEdit) {
        String keyword = keywordEdit.getText().toString().trim();
        dismiss();
        if (listener != null) {
            listener.OnSearchClick(keyword);
        }
    }
}
