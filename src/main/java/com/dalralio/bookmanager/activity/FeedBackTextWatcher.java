package com.dalralio.bookmanager.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Toast;

import com.dalralio.R;

final class FeedBackTextWatcher implements TextWatcher {
    final FeedBack feedBack;

    FeedBackTextWatcher(final FeedBack feedBack) {
        this.feedBack = feedBack;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // Keeps the latest text in problemText, which the submit button checks and sends. It is read
        // from the field: after a trim, s is still the untrimmed text.
        feedBack.problemText = feedBack.problemEdit.getText().toString();
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {

    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        // trim input beyond the length limit
        if (s.length() > 500) {
            // setText changes the watched field, so this watcher runs again for the shortened
            // text.
            feedBack.problemEdit.setText(s.subSequence(0, 500));
            feedBack.problemEdit.setSelection(500);
            final Toast tip = FeedBack.makeToast(feedBack, R.string.toomuchword,
                    Toast.LENGTH_SHORT);
            tip.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
            tip.show();
        }
    }
}
