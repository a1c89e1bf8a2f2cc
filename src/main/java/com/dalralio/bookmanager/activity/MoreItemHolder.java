/*
 * Holds one More-screen row's title, subtitle and radio button, plus the MoreActivity it belongs
 * to.
 */
package com.dalralio.bookmanager.activity;

import android.widget.RadioButton;

/**
 * 更多界面列表holder类
 * @see MoreActivity
 */
final class MoreItemHolder {
    public String text;
    public String subtitle;
    public RadioButton radioButton;
    final MoreActivity activity;

    MoreItemHolder(final MoreActivity activity) {
        this.activity = activity;
    }
}
