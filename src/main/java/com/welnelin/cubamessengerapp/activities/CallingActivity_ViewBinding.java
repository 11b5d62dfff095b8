/*
 * Binds the in-call screen's views to a CallingActivity: the contact initial, name and number, the
 * duration, remaining-time and status labels, and the speaker, mute and hang-up buttons, which
 * call changeSpeaker, changeMute and doHangup. The superclass binding runs first on the same root
 * view. unbind clears these fields and listeners, then hands over to the superclass.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class CallingActivity_ViewBinding extends CMActivity_ViewBinding {
    /**
     * unbind sets this to null, so a second unbind finds it null and throws.
     */
    private CallingActivity target;

    /**
     * Held only so unbind can detach the listeners; the activity receives the ImageButton casts
     * instead.
     */
    private View speakerButton;
    private View muteButton;
    private View hangupButton;

    @UiThread
    public CallingActivity_ViewBinding(CallingActivity target, View source) {
        // CMActivity_ViewBinding binds its own views first; every id bound here must also be in
        // the layout or the lookup throws.
        super(target, source);

        this.target = target;

        target.textContactInitial = Utils.findRequiredViewAsType(source, R.id.textContactInitial, "field 'textContactInitial'", TextView.class);
        target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.textPhoneNumber, "field 'textPhoneNumber'", TextView.class);
        target.textContactName = Utils.findRequiredViewAsType(source, R.id.textContactName, "field 'textContactName'", TextView.class);

        // The quoted description names both the field and the handler, so an error for a missing
        // view points at both uses.
        speakerButton = Utils.findRequiredView(source, R.id.imageSpeaker, "field 'imageSpeaker' and method 'changeSpeaker'");
        target.imageSpeaker = Utils.castView(speakerButton, R.id.imageSpeaker, "field 'imageSpeaker'", ImageButton.class);
        // Debounced like the other buttons, so two taps handled in the same frame toggle the
        // speaker once rather than flipping it back.
        speakerButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeSpeaker();
            }
        });

        muteButton = Utils.findRequiredView(source, R.id.imageMute, "field 'imageMute' and method 'changeMute'");
        target.imageMute = Utils.castView(muteButton, R.id.imageMute, "field 'imageMute'", ImageButton.class);
        muteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeMute();
            }
        });

        target.textCallDuration = Utils.findRequiredViewAsType(source, R.id.textCallDuration, "field 'textCallDuration'", TextView.class);
        target.textTimeRemaining = Utils.findRequiredViewAsType(source, R.id.textTimeRemaining, "field 'textTimeRemaining'", TextView.class);
        target.textCallStatus = Utils.findRequiredViewAsType(source, R.id.textCallStatus, "field 'textCallStatus'", TextView.class);

        // Hang-up is debounced as well, so a quick second tap in the same frame does not run
        // doHangup again.
        hangupButton = Utils.findRequiredView(source, R.id.imageHangup, "field 'imageHangup' and method 'doHangup'");
        target.imageHangup = Utils.castView(hangupButton, R.id.imageHangup, "field 'imageHangup'", ImageButton.class);
        hangupButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doHangup();
            }
        });
    }

    @Override
    public void unbind() {
        CallingActivity target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields, so a repeated call fails at the check above.
        this.target = null;

        target.textContactInitial = null;
        target.textPhoneNumber = null;
        target.textContactName = null;
        target.imageSpeaker = null;
        target.imageMute = null;
        target.textCallDuration = null;
        target.textTimeRemaining = null;
        target.textCallStatus = null;
        target.imageHangup = null;

        // The listeners hold target; detaching them frees the activity from these views.
        speakerButton.setOnClickListener(null);
        speakerButton = null;
        muteButton.setOnClickListener(null);
        muteButton = null;
        hangupButton.setOnClickListener(null);
        hangupButton = null;

        // The superclass bindings are released last, the reverse of the constructor's order.
        super.unbind();
    }
}
