/*
 * Binds the toolbar and call button shared by the call screens to a CallerActivity and routes the
 * call and recharge buttons to imageCall and buyMinutes. Subclass bindings such as
 * CallDialActivity_ViewBinding run this constructor first and call this unbind last, after
 * clearing their own views.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class CallerActivity_ViewBinding implements Unbinder {
    private CallerActivity target;

    private View imageCallButton;
    private View rechargeButton;

    @UiThread
    public CallerActivity_ViewBinding(CallerActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        // A single lookup serves both the field and the click handler: the view is found once,
        // then cast to ImageButton.
        imageCallButton = Utils.findRequiredView(source, R.id.imageCall, "field 'imageCall' and method 'imageCall'");
        target.imageCall = Utils.castView(imageCallButton, R.id.imageCall, "field 'imageCall'", ImageButton.class);
        imageCallButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.imageCall();
            }
        });

        // The recharge button is not stored on the activity; it is kept here only so unbind can
        // detach it.
        rechargeButton = Utils.findRequiredView(source, R.id.buttonCallRechargue, "method 'buyMinutes'");
        rechargeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buyMinutes();
            }
        });
    }

    @Override
    public void unbind() {
        CallerActivity target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.toolbar = null;
        target.imageCall = null;

        // The listeners capture target, so removing them lets the activity be released.
        imageCallButton.setOnClickListener(null);
        imageCallButton = null;
        rechargeButton.setOnClickListener(null);
        rechargeButton = null;
    }
}
