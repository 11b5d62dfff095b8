/*
 * Wires click handlers for the emoji and erase buttons of CustomGalleryActivity after the parent
 * CMActivity binding has run; it assigns no fields on the activity.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class CustomGalleryActivity_ViewBinding extends CMActivity_ViewBinding {
    private CustomGalleryActivity target;

    private View viewButtonEmojisMessage;
    private View viewImageButtonErase;


    @UiThread
    public CustomGalleryActivity_ViewBinding(final CustomGalleryActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;

        // The emoji button is optional: a plain findViewById is used, so a layout without it binds
        // without error and the field stays null.
        view = source.findViewById(R.id.buttonEmojisMessage);
        if(view !=null) {
            viewButtonEmojisMessage = view;
            view.setOnClickListener(new DebouncingOnClickListener()

            {
                @Override
                public void doClick(View v) {
                    target.emojiMessage(v);
                }
            });
        }
        // The erase button is required; if it is missing, Butter Knife throws an
        // IllegalStateException.
        viewImageButtonErase = Utils.findRequiredView(source, R.id.imageButtonErase, "method 'eraseToLeft'");
        viewImageButtonErase.setOnClickListener(new DebouncingOnClickListener()

        {
            @Override
            public void doClick(View v) {
                target.eraseToLeft(v);
            }
        });
    }

    @Override
    public void unbind() {
        CustomGalleryActivity target = this.target;
        if(target == null)

            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Mirrors the optional lookup above, so unbind works whether or not the emoji button was
        // found.
        if(viewButtonEmojisMessage !=null) {
            viewButtonEmojisMessage.setOnClickListener(null);
            viewButtonEmojisMessage = null;
        }
        viewImageButtonErase.setOnClickListener(null);
        viewImageButtonErase = null;

        super.unbind();
    }
}
