/*
 * Tracks the search field. After each edit it copies the text into searchKeyword, then sets the
 * button label, unusedFlag and the clear icon to match whether the text is empty.
 */
package com.dalralio.bookmanager.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.dalralio.R;

final class MainSearchTextWatcher implements TextWatcher {
    final MainActivity mainActivity;
    final Button button;

    MainSearchTextWatcher(MainActivity mainActivity, Button button) {
        this.mainActivity = mainActivity;
        this.button = button;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        mainActivity.searchKeyword = s.toString();
        // Empty text shows cancel and clears unusedFlag, so the button and Enter cancel rather
        // than search; the clear icon is hidden but keeps its space.
        if (mainActivity.searchKeyword == null || mainActivity.searchKeyword.length() <= 0) {
            button.setText(R.string.cancel);
            mainActivity.unusedFlag = false;
            // The clear icon may be null, so both branches check before touching it.
            if (mainActivity.searchClearImageView != null) {
                mainActivity.searchClearImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            button.setText(R.string.ok);
            // unusedFlag decides whether Enter and the button run doSearch or cancel the
            // search.
            mainActivity.unusedFlag = true;
            if (mainActivity.searchClearImageView != null) {
                mainActivity.searchClearImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {

    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {

    }
}
