/*
 * Backs a grid of picked images, where each item is a PickedOption whose value is an image URI
 * string and whose selected flag marks it for sending. getView draws a thumbnail and, in selection
 * mode, a badge that mirrors the flag. toggleSelection and the confirm dialog's buttons flip flags
 * while keeping selectedCount equal to the number of selected items and no higher than
 * maxSelection. showConfirmDialog decodes a scaled, rotated preview on a background AsyncTask into
 * the shared decodedBitmap field, and the task's onPostExecute reads it on the main thread to
 * either show the preview or close the dialog. replaceItems swaps the whole list and recounts the
 * selections.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import config.AppConfig;

import java.io.FileDescriptor;
import java.util.ArrayList;

public class ImageGalleryAdapter extends BaseAdapter {

    private static final String TAG = "CMAPP_" + ImageGalleryAdapter.class.getSimpleName();

    private final ImageLoader imageLoader;
    /**
     * Raw list whose elements are cast to PickedOption everywhere they are read, so any other
     * element type makes those casts throw.
     */
    private ArrayList items = new ArrayList();
    /**
     * selectedCount tracks how many items have selected set. Every path that flips a flag moves it
     * by one, and replaceItems recounts it. The constructor always overwrites the default limit of
     * 100.
     */
    private int selectedCount = 0, maxSelection = 100;
    Context context;
    private LayoutInflater inflater;
    /**
     * Written by the background decode and read by PreviewLoadTask on the main thread. It is set
     * to null before each decode starts, so a failed run cannot show an earlier preview.
     */
    Bitmap decodedBitmap;
    /**
     * Read when a row is first inflated, to set badge visibility, and on every getView call, to
     * decide whether badge state is updated.
     */
    private boolean selectionMode;

    /**
     * Holds a row's child views as that row's tag, so recycled rows skip findViewById and the
     * selection code can reach the badge from a row view.
     */
    public class ViewHolder {
        ImageView thumbnail;
        ImageView selectedBadge;
    }

    public ImageGalleryAdapter(Context mContext, ImageLoader imageLoader, int maxSelection) {
        // The context is kept for resources, the content resolver and the dialogs this adapter
        // creates.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context=mContext;
        this.imageLoader = imageLoader;
        this.maxSelection =  maxSelection;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder = null;

        // Badge visibility is decided only when a row is inflated. Recycled rows keep the
        // visibility they got then, so a later setSelectionMode change reaches only newly inflated
        // rows.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.custom_gallery_item, null);
            holder = new ViewHolder();
            holder.thumbnail = vi.findViewById(R.id.imgQueue);
            holder.selectedBadge = vi.findViewById(R.id.imgQueueMultiSelected);

            if (selectionMode) {
                holder.selectedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.selectedBadge.setVisibility(View.GONE);
            }

            vi.setTag(holder);

        } else
            holder = (ViewHolder) vi.getTag();

        // Records on the thumbnail which position this row currently shows.
        holder.thumbnail.setTag(position);

        try {

            AppLogger.log(TAG, "CARGANDO : " + ((PickedOption) items.get(position)).value);

           // On Android 10 and later the content resolver builds a thumbnail bounded by 640×480
           // synchronously on the calling thread. Earlier versions hand the URI to the image
           // loader instead.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                Bitmap bitmap = context.getContentResolver().loadThumbnail(
                    Uri.parse(((PickedOption) items.get(position)).value),
                    new Size(640, 480),
                    null);

               holder.thumbnail.setImageBitmap(bitmap);

            } else {
                // Effectively final copy of the holder for use inside the anonymous listener.
                final ViewHolder current = holder;
                imageLoader.displayImage(((PickedOption) items.get(position)).value, holder.thumbnail,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // Shows a placeholder while loading, so a recycled row does not
                                // keep displaying the previous image.
                                current.thumbnail.setImageResource(R.drawable.no_media);
                                super.onLoadingStarted(imageUri, view);
                            }
                        });
            }

            // Badge state is only updated in selection mode; otherwise the badge keeps whatever
            // selected state it had.
            if (selectionMode)
                holder.selectedBadge.setSelected(((PickedOption) items.get(position)).selected);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return vi;
    }

    /**
     * If copying throws, the exception is logged and the count is still recomputed from whatever
     * items ended up in the list.
     */
    public void replaceItems(ArrayList data) {
        try {
            items.clear();
            items.addAll(data);
        } catch (Exception e) { AppLogger.logException(TAG, e); }
        selectedCount = getSelectedItems().size();
        notifyDataSetChanged();
    }

    /**
     * Flips the item's flag and updates the badge found through the row's ViewHolder tag, then
     * returns the new count. It returns -1 with nothing changed when a selection would exceed
     * maxSelection: with a limit of 3 and 3 selected, selecting a fourth item returns -1, while
     * deselecting one returns 2.
     */
    public int toggleSelection(View view, int position) {

        if (((PickedOption) items.get(position)).selected) {

            selectedCount--;

            ((PickedOption) items.get(position)).selected = false;
            ((ViewHolder) view.getTag()).selectedBadge.setSelected(((PickedOption) items.get(position)).selected);

        } else {

            if (selectedCount >= maxSelection) {
                return -1;
            }

            selectedCount++;

            ((PickedOption) items.get(position)).selected = true;
            ((ViewHolder) view.getTag()).selectedBadge.setSelected(((PickedOption) items.get(position)).selected);
        }

        return selectedCount;
    }

    /**
     * OK selects the item if it is not yet selected and the limit allows; Cancel deselects it if
     * it is selected. Both buttons refresh txtCount as "count / max", enable imgSend only while
     * the count is above zero, and close the dialog.
     */
    public void showConfirmDialog(final ImageButton imgSend, final TextView txtCount,
                                  final View view, final int position) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_confirm_image);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.Confirmation);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
        }
        // MATCH_PARENT in both directions makes the dialog fill the screen. The attributes are
        // applied after show().
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);

        ImageButton ibOK = dialog.findViewById(R.id.ibOK);
        ibOK.setOnClickListener(view12 -> {

            if (!((PickedOption) items.get(position)).selected) {

                if (selectedCount < maxSelection) {

                    selectedCount++;

                    ((PickedOption) items.get(position)).selected = true;
                    ((ViewHolder) view.getTag()).selectedBadge.setSelected(((PickedOption) items.get(position)).selected);

                    txtCount.setText(selectedCount + " / " + maxSelection);
                    imgSend.setEnabled(selectedCount > 0);

                } else {

                    // At the limit the counter blinks: a 100 ms alpha fade repeated 4 times in
                    // reverse mode gives five passes that alternate between fading out and fading
                    // in.
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(100);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(4);
                    anim.setRepeatMode(Animation.REVERSE);
                    txtCount.startAnimation(anim);

                    // The snackbar is anchored to the tapped row's view.
                    DialogUtils.showSnackbar(view, "Solo puedes enviar hasta " + maxSelection + " fotos a la vez!");
                }
            }

            dialog.dismiss();
        });

        ImageButton ibCancel = dialog.findViewById(R.id.ibCancel);
        ibCancel.setOnClickListener(view1 -> {

            if (((PickedOption) items.get(position)).selected) {

                selectedCount--;

                ((PickedOption) items.get(position)).selected = false;
                ((ViewHolder) view.getTag()).selectedBadge.setSelected(((PickedOption) items.get(position)).selected);

                txtCount.setText(selectedCount + " / " + maxSelection);
                imgSend.setEnabled(selectedCount > 0);
            }

            dialog.dismiss();
        });

        ImageView imgConfirm = dialog.findViewById(R.id.imgConfirm);
        // Cleared so nothing stale shows while decoding. The loading animation is started through
        // post so that it starts after the view is attached.
        imgConfirm.setImageDrawable(null);
        ImageView imgLoading = dialog.findViewById(R.id.imgLoading);
        imgLoading.setBackgroundResource(R.drawable.img_loading);
        imgLoading.post(() -> ((AnimationDrawable) imgLoading.getBackground()).start());

        decodedBitmap = null;
        // decodedBitmap is reset first because the task writes it and handleResult reads it
        // afterwards.
        new PreviewLoadTask(imgConfirm, ibOK, ibCancel, imgLoading, dialog).execute(((PickedOption)items.get(position)).value);
    }

    /**
     * Keeps the dialog's views so the decode outcome can be shown in them or the dialog closed.
     */
    class PreviewLoadTask extends ImageDecodeTask {

        private final ImageView imgConfirm;
        private final ImageButton ibOK;
        private final ImageButton ibCancel;
        private final ImageView imgLoading;
        private final Dialog dialog;

        PreviewLoadTask(ImageView imgConfirm, ImageButton ibOK, ImageButton ibCancel,
                        ImageView imgLoading, Dialog dialog) {
            this.imgConfirm = imgConfirm;
            this.ibOK = ibOK;
            this.ibCancel = ibCancel;
            this.imgLoading = imgLoading;
            this.dialog = dialog;
        }

        public void handleResult(String result) {

            // Requires a non-null bitmap as well as "OK". Otherwise a toast says the photo cannot
            // be sent and the dialog closes.
            if (result.equals("OK") && decodedBitmap!=null) {

                imgConfirm.setImageBitmap(decodedBitmap);
                ibOK.setVisibility(View.VISIBLE);
                ibCancel.setVisibility(View.VISIBLE);
                imgLoading.setVisibility(View.GONE);

            } else {
                DialogUtils.showToast(context,"No se puede enviar esta foto");
                dialog.dismiss();
            }
        }

        @Override
        public void onPostExecute(String result) {
            handleResult(result);
        }
    }

    @Override
    public PickedOption getItem(int position) {
        return (PickedOption) items.get(position);
    }

    /**
     * Runs decodeImage off the main thread. Subclasses receive its "OK" or "ERROR" string, with
     * the bitmap left in decodedBitmap.
     */
    abstract class ImageDecodeTask extends AsyncTask<String, Void, String> {

        protected String decodeImage(String... values) {

            try {

                // values[0] is the item's URI string.
                Uri toDecode = Uri.parse(values[0]);

                BitmapFactory.Options bounds;
                // Each read opens its own descriptor inside try-with-resources, so every read
                // starts at the beginning of the content and each descriptor is closed afterwards.
                try (ParcelFileDescriptor boundsPfd = context.getContentResolver().openFileDescriptor(
                        toDecode, "r")) {
                    bounds = BitmapUtils.readBounds(boundsPfd.getFileDescriptor());
                }

                int imageHeight = bounds.outHeight;
                int imageWidth = bounds.outWidth;

                int rotation;
                try (ParcelFileDescriptor exifPfd = context.getContentResolver().openFileDescriptor(
                        toDecode, "r")) {
                    rotation = ImageRotation.readExifOrientation(exifPfd.getFileDescriptor());
                }

                // Orientations from 5 on swap width and height
                if (rotation>=5) {
                    imageHeight = bounds.outWidth;
                    imageWidth = bounds.outHeight;
                }

                // The ratio is taken from the unswapped bounds, with twice
                // AppConfig.MAX_IMAGE_DIMENSION as the limit. A non-positive ratio rejects the
                // image before any pixels are decoded.
                float ratio = BitmapUtils.getMaxDimensionRatio(bounds, 2*AppConfig.MAX_IMAGE_DIMENSION);
                if (ratio <= 0) return "ERROR";

                try (ParcelFileDescriptor inputPfd = context.getContentResolver().openFileDescriptor(
                        toDecode, "r")) {
                    FileDescriptor inputFD = inputPfd.getFileDescriptor();

                    // The target size is the orientation-adjusted size divided by the ratio and
                    // truncated: a 4000×3000 image with a ratio of 2 asks for 2000×1500.
                    decodedBitmap = BitmapUtils.decodeScaledBitmap(
                            inputFD,
                            imageWidth,
                            imageHeight,
                            (int) (imageWidth / ratio),
                            (int) (imageHeight / ratio),
                            BitmapUtils.ScaleType.FIT);
                }

                // Applies the EXIF orientation read earlier to the decoded bitmap.
                decodedBitmap = ImageRotation.rotateBitmap(rotation, decodedBitmap);

                return "OK";

            } catch (Exception e) {
                // Any exception, such as an unreadable URI, is logged and the method reports
                // "ERROR".
                AppLogger.logException(TAG, e);
            }

            return "ERROR";
        }

        @Override
        protected String doInBackground(String... values) {
            return decodeImage(values);
        }
    }

    /**
     * Returns a new list of the selected items in list order; it may be empty.
     */
    public ArrayList getSelectedItems() {

        ArrayList selections = new ArrayList();
        for (int i=0; i<items.size(); i++) {
            if (((PickedOption) items.get(i)).selected) {
                selections.add(items.get(i));
            }
        }

        return selections;
    }

    public boolean hasSelection() {
        // Stops at the first selected item found.
        for (int i=0; i<items.size(); i++) {
            if (((PickedOption) items.get(i)).selected) {
                return true;
            }
        }

        return false;
    }

    public void setSelectionMode(boolean value) {
        // Takes effect for rows inflated after this call.
        selectionMode = value;
    }

}
