/*
 * Runs a short-lived looper thread that posts the gallery query and the empty-view update to the
 * activity's handler, then quits its own looper once that work has run.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Looper;

class ImageQueryThread extends Thread {

    final CustomGalleryActivity gallery;

    ImageQueryThread(CustomGalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        Looper.prepare();
        final Looper looper = Looper.myLooper();

        gallery.handler.post(() -> {
            gallery.adapter.replaceItems(gallery.queryGalleryImages());
            gallery.updateEmptyView();
            looper.quit();
        });
        Looper.loop();
    }
}
