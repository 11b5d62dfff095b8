/*
 * Binds the network spinner of DebugOptionsActivity and routes the save button's clicks to
 * saveDebugOptions, after the parent CMActivity binding has run.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class DebugOptionsActivity_ViewBinding extends CMActivity_ViewBinding {
    private DebugOptionsActivity target;

    private View viewButtonSave;


    @UiThread
    public DebugOptionsActivity_ViewBinding(final DebugOptionsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.spinnerDONetwork = Utils.findRequiredViewAsType(source, R.id.spinnerDONetwork, "field 'spinnerDONetwork'", Spinner.class);
        viewButtonSave = Utils.findRequiredView(source, R.id.buttonSave, "method 'saveDebugOptions'");
        // The debouncing listener drops clicks that arrive before the previous one has been
        // handled, so a double tap does not run the save twice.
        viewButtonSave.setOnClickListener(new DebouncingOnClickListener()

        {
            @Override
            public void doClick(View v) {
                target.saveDebugOptions(v);
            }
        });
    }

    @Override
    public void unbind() {
        DebugOptionsActivity target = this.target;
        if(target == null)

            throw new IllegalStateException("Bindings already cleared.");

        // Clearing the reference first makes a repeated unbind fail at the check above. The
        // parent's unbind runs last, so its fields are cleared after this class's.
        this.target = null;

        target.spinnerDONetwork = null;

        viewButtonSave.setOnClickListener(null);
        viewButtonSave = null;

        super.unbind();
    }
}
