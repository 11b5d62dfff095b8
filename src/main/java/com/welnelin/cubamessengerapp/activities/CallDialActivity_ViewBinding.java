/*
 * Binds the dial-pad screen's views to a CallDialActivity and routes taps to it, on top of the
 * toolbar, call-button and recharge-button binding done by the superclass. The constructor runs
 * the superclass binding first, then looks up the phone-number field, the balance label and eleven
 * keypad buttons. All ten digit keys call dialNumber with the tapped view, so the activity must
 * tell the digits apart by that view; the delete key calls removeNumber. unbind reverses this: it
 * detaches every listener, drops the references and then lets the superclass clear its own
 * bindings.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class CallDialActivity_ViewBinding extends CallerActivity_ViewBinding {
    /**
     * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
     */
    private CallDialActivity target;

    /**
     * Kept only so unbind can detach the click listener; the activity itself holds no reference to
     * these keypad views.
     */
    private View dialButton1;
    private View dialButton2;
    private View dialButton3;
    private View dialButton4;
    private View dialButton5;
    private View dialButton6;
    private View dialButton7;
    private View dialButton8;
    private View dialButton9;
    private View dialButton0;
    private View removeButton;

    @UiThread
    public CallDialActivity_ViewBinding(CallDialActivity target, View source) {
        // The superclass binds the toolbar, call button and recharge button on the same root view,
        // so a dial layout must contain those ids as well or the lookup throws.
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails at once, naming the quoted field, if the id is absent from
        // the layout or the view is not an EditText, instead of leaving the field null.
        target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.textPhoneNumber, "field 'textPhoneNumber'", EditText.class);
        target.textCallBalanceKB = Utils.findRequiredViewAsType(source, R.id.textCallBalanceKB, "field 'textCallBalanceKB'", TextView.class);

        dialButton1 = Utils.findRequiredView(source, R.id.kb_1, "method 'dialNumber'");
        // DebouncingOnClickListener ignores further debounced clicks until the main thread has
        // handled the current one, so two taps delivered in the same frame add one digit.
        dialButton1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is passed on because the same method serves all ten digit keys.
                target.dialNumber(p0);
            }
        });

        dialButton2 = Utils.findRequiredView(source, R.id.kb_2, "method 'dialNumber'");
        dialButton2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        dialButton3 = Utils.findRequiredView(source, R.id.kb_3, "method 'dialNumber'");
        dialButton3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        dialButton4 = Utils.findRequiredView(source, R.id.kb_4, "method 'dialNumber'");
        dialButton4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        dialButton5 = Utils.findRequiredView(source, R.id.kb_5, "method 'dialNumber'");
        dialButton5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        dialButton6 = Utils.findRequiredView(source, R.id.kb_6, "method 'dialNumber'");
        dialButton6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        dialButton7 = Utils.findRequiredView(source, R.id.kb_7, "method 'dialNumber'");
        dialButton7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        dialButton8 = Utils.findRequiredView(source, R.id.kb_8, "method 'dialNumber'");
        dialButton8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        dialButton9 = Utils.findRequiredView(source, R.id.kb_9, "method 'dialNumber'");
        dialButton9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        dialButton0 = Utils.findRequiredView(source, R.id.kb_0, "method 'dialNumber'");
        dialButton0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialNumber(p0);
            }
        });

        // The kb_d key is the only one routed to removeNumber instead of dialNumber.
        removeButton = Utils.findRequiredView(source, R.id.kb_d, "method 'removeNumber'");
        removeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.removeNumber(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is nulled, so the rest of the method still works on
        // the bound activity.
        CallDialActivity target = this.target;

        // A second unbind lands here because the first one nulled the field.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.textPhoneNumber = null;
        target.textCallBalanceKB = null;

        // The anonymous listeners capture target, so detaching them stops the views from keeping
        // the activity alive.
        dialButton1.setOnClickListener(null);
        dialButton1 = null;
        dialButton2.setOnClickListener(null);
        dialButton2 = null;
        dialButton3.setOnClickListener(null);
        dialButton3 = null;
        dialButton4.setOnClickListener(null);
        dialButton4 = null;
        dialButton5.setOnClickListener(null);
        dialButton5 = null;
        dialButton6.setOnClickListener(null);
        dialButton6 = null;
        dialButton7.setOnClickListener(null);
        dialButton7 = null;
        dialButton8.setOnClickListener(null);
        dialButton8 = null;
        dialButton9.setOnClickListener(null);
        dialButton9 = null;
        dialButton0.setOnClickListener(null);
        dialButton0 = null;
        removeButton.setOnClickListener(null);
        removeButton = null;

        // Runs last; the superclass clears toolbar, imageCall and the recharge listener and throws
        // on its own if already cleared.
        super.unbind();
    }
}
