/*
 * Static helpers that fill a chat message row's views according to the state of its media, and
 * size the numeric keypad to the screen. Each pending binder shows a placeholder on
 * imageMessagePhoto. A tap on it either hands over to the matching ready binder, when
 * message.mediaPath is already a file path, or starts the matching download task with the
 * activity, row and message. Ready binders draw the media or an icon, open it on tap, and call the
 * activity's showMessageMenu on long press. Image, video and file binders draw on the same
 * imageMessagePhoto view the pending binders use, while the audio player hides it and shows
 * imageMessageAudio instead. bindContactAvatar separately picks a contact's avatar from a content
 * URI, a cached thumbnail, an initial on a colored circle, or a default drawable.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.activities.ChatActivity;

import app.model.Contact;
import app.model.Message;
import config.AppConfig;
import network.AudioDownloadTask;
import network.ChatFileDownloadTask;
import network.ChatImageDownloadTask;
import network.ChatVideoDownloadTask;
import network.TextBackgroundTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ChatMessageBinder {
    /**
     * Sizes the twelve keypad buttons as equal squares. Usable width is the screen minus 20dp and
     * usable height is the screen minus 400dp, each split in three. The side is the smaller of the
     * two, less 10dp, capped at 400px. Example, if 20dp, 400dp and 10dp convert to 60, 1200 and
     * 30px on a 1080x2160 screen: width 340, height 320, side 320-30=290.
     */
    public static void sizeKeypadButtons(Activity activity){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        width -= DeviceUtils.dpToPxSystem(20);
        height -= DeviceUtils.dpToPxSystem(400);

        width/=3;
        height/=3;

        int[] btn_ids = {
            R.id.kb_0,R.id.kb_1,R.id.kb_2,R.id.kb_3,R.id.kb_4,R.id.kb_5,R.id.kb_6,R.id.kb_7,R.id.kb_8,R.id.kb_9, R.id.kb_e, R.id.kb_d
        };

        ImageButton btn;

        int lado = Math.min(width, height);
        lado-=DeviceUtils.dpToPxSystem(10);
        lado = Math.min(lado, 400);

        // The bound 12 matches the length of btn_ids, so adding a button means extending both the
        // array and this bound.
        for (int i = 0; i < 12; i++) {
            btn = activity.findViewById(btn_ids[i]);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(lado, lado);
            lp.setMargins(DeviceUtils.dpToPxSystem(5), 0, DeviceUtils.dpToPxSystem(5), 0);
            btn.setLayoutParams(lp);
            // Only kb_d gets inner padding, so its icon shrinks as the button grows. With a side
            // of 290px and 70dp at 210px: 290 > 210, padding (290-210)/2 = 40, and 40 is not above
            // 210, so 40px on each side. A side of 70dp or less sets no padding.
            if(btn_ids[i] == R.id.kb_d){
                int min_padding = DeviceUtils.dpToPxSystem(70);
                if(lado > min_padding) {
                    int padding = (lado - min_padding)/2;
                    // When half the excess would itself exceed 70dp, the padding switches to a
                    // quarter of the side instead.
                    padding = padding > min_padding ? lado/4 : padding;
                    btn.setPadding(padding,padding, padding,padding);
                }
            }
        }
    }

    /**
     * Switches the row from the photo view to the audio view. A tap toggles playback of
     * message.mediaPath, swapping the play and stop icons on img_audio, and a long press opens the
     * message menu.
     */
    public static void bindAudioPlayer(ChatActivity activity, View container, Message message){
        ImageView img_photo = container.findViewById(R.id.imageMessagePhoto);
        img_photo.setVisibility(View.GONE);

        ImageView img_audio = container.findViewById(R.id.imageMessageAudio);
        img_audio.setVisibility(View.VISIBLE);
        img_audio.setOnClickListener(view -> {
            AudioHelper.togglePlayback(message.mediaPath, img_audio,
                R.mipmap.audio_play,
                R.mipmap.audio_stop);
        });
        img_audio.setOnLongClickListener(view -> {
            activity.showMessageMenu(container, message);
            return true;
        });
    }

    public static void bindPendingAudio(ChatActivity activity, View container, Message message){
        ImageView img_photo = container.findViewById(R.id.imageMessagePhoto);
        img_photo.setImageResource(R.mipmap.pending_audio);
        img_photo.setVisibility(View.VISIBLE);

        img_photo.setOnClickListener(view -> {
            // A mediaPath that is already a file path means the audio is on disk, so the row is
            // rebound as a player without downloading.
            if(FileUtils.isFilePath(message.mediaPath)) {
                bindAudioPlayer(activity, container, message);
                return;
            }
            img_photo.setImageResource(R.mipmap.pending_audio_loading);
            AudioDownloadTask task = new AudioDownloadTask(activity, container, message);
            // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queuing
            // behind AsyncTask's default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            // The listener becomes a no-op, so further taps during the download cannot start a
            // second task.
            img_photo.setOnClickListener(e -> {});
        });
    }

    public static void bindContactAvatar(TextView profile_photo, Context context, Contact c, long messageId){
        // avatarPath stays empty for negative message ids and for selected contacts. That rules
        // out the cached thumbnail below, and the path is then passed as empty to the background
        // task.
        String avatarPath = "";
        if(messageId >= 0 && !c.selected)
            avatarPath = StoragePaths.contactMediaThumbPath(context, messageId, c.id);

        if(c.photoUrl.contains("content://")){// photo behind a content URI: decode it and crop it to an oval
            profile_photo.setText("");
            InputStream input_stream = null;
            try {
                // If the URI can't be opened, the stream stays null and the else branch below sets
                // the default drawable as well.
                input_stream = context.getContentResolver().openInputStream(Uri.parse(c.photoUrl));
            }catch (FileNotFoundException e){
                profile_photo.setBackgroundResource(R.drawable.default_contact);
            }
            if (input_stream != null) {
                Bitmap bitmap  = BitmapFactory.decodeStream(input_stream);
                // The stream is closed right after decoding; a close failure is ignored because
                // the bitmap is already read.
                try { input_stream.close(); } catch (IOException ignored) {}
                Bitmap circleBitmap = CropImage.INSTANCE.toOvalBitmap(bitmap);
                profile_photo.setBackgroundDrawable(new BitmapDrawable(context.getResources(), circleBitmap));
            }else{
                profile_photo.setBackgroundResource(R.drawable.default_contact);
            }
        }else{
            // A cached thumbnail is used only when the path was computed and the file has content.
            // A zero-size file falls through to the initial or the default avatar.
            if(!avatarPath.isEmpty() && FileUtils.getFileSize(avatarPath) > 0) {
                Drawable img = Drawable.createFromPath(new File(avatarPath).getAbsolutePath());
                profile_photo.setText("");
                profile_photo.setBackgroundDrawable(img);
            }else {
                // "+" and an empty initial both get the default drawable instead of a letter.
                if (!c.initial.equals("+") && !c.initial.isEmpty()) {
                    profile_photo.setText(c.initial);
                    // An empty color is replaced on the Contact itself, so later uses of c.color
                    // see the default too.
                    if (c.color.isEmpty())
                        c.color = AppConfig.DEFAULT_COLOR;
                    // Text color is black or white depending on the circle's brightness, as
                    // computed in ImageUtils.getContrastColor.
                    profile_photo.setTextColor(ImageUtils.getContrastColorForHex(c.color));

                    // Radius 50dp, so the circle bitmap is 100dp wide.
                    BitmapDrawable circle = new BitmapDrawable(context.getResources(), ImageUtils.createColorCircle(c.color, DeviceUtils.dpToPxSystem(50)));
                    profile_photo.setBackgroundDrawable(circle);
                } else {
                    profile_photo.setText("");
                    profile_photo.setBackgroundResource(R.drawable.default_contact);
                }
                // Whatever placeholder was set above, a non-empty photoUrl starts a background
                // task given the URL and avatarPath. It runs with execute, not the thread pool
                // used for downloads.
                if (!c.photoUrl.isEmpty()) {
                    TextBackgroundTask task = new TextBackgroundTask(profile_photo);
                    task.execute(new String[]{c.photoUrl, avatarPath});
                }
            }
        }
    }

    /**
     * Shows a downloaded non-image file as an 80dp-wide type icon that opens the file on tap.
     */
    public static void bindFileMessage(ChatActivity activity, View container, Message message){
        ImageView img_photo = container.findViewById(R.id.imageMessagePhoto);
        img_photo.getLayoutParams().width = DeviceUtils.dpToPxSystem(80);

        String extention = FileUtils.getFileExtension(message.mediaPath);
        Resources resources = activity.getApplicationContext().getResources();

        // The icon is looked up by name. getFileExtension is expected to return the extension with
        // its dot, so ".pdf" becomes the mipmap "file_pdf". getIdentifier returns 0 when no such
        // resource exists, which selects file_unknow. An empty extension would make substring(1)
        // throw.
        int drawableResourceId = resources.getIdentifier("file_"+extention.substring(1), "mipmap", activity.getApplicationContext().getPackageName());
        if (drawableResourceId != 0) {
            img_photo.setImageResource(drawableResourceId);
        } else {
            img_photo.setImageResource(R.mipmap.file_unknow);
        }
        img_photo.setVisibility(View.VISIBLE);
        img_photo.setOnClickListener(view -> {
            FileOpener.openFile(activity, message.mediaPath);
        });
        img_photo.setOnLongClickListener(view -> {
            activity.showMessageMenu(container, message);
            return true;
        });
    }

    public static void bindPendingFile(ChatActivity activity, View container, Message message){
        ImageView img_photo = container.findViewById(R.id.imageMessagePhoto);
        img_photo.setImageResource(R.mipmap.pending_file);
        img_photo.setVisibility(View.VISIBLE);
        img_photo.setOnClickListener(view -> {
            if(FileUtils.isFilePath(message.mediaPath)){
                String extention = FileUtils.getFileExtension(message.mediaPath);
                // Only an extension equal to ".jpg" or ".jpeg" is shown as a picture; any other,
                // such as ".png", gets a file icon.
                if(extention.equals(".jpg") || extention.equals(".jpeg"))
                    bindImageMessage(activity, container, message);
                else
                    bindFileMessage(activity, container, message);
                return;
            }
            img_photo.setImageResource(R.mipmap.pending_file_loading);
            ChatFileDownloadTask task = new ChatFileDownloadTask(activity, container, message);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            img_photo.setOnClickListener(e -> {});
        });
    }

    /**
     * Draws a downloaded image as a square 60% of the screen's shorter side; a 1080x2160 screen
     * gives 648px.
     */
    public static void bindImageMessage(ChatActivity activity, View container, Message message){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int minSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        minSize = minSize*60/100;

        ImageView img_photo = container.findViewById(R.id.imageMessagePhoto);
        img_photo.getLayoutParams().width = minSize;
        img_photo.getLayoutParams().height = minSize;

        BitmapFactory.Options options=new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels, so a
        // 4000x3000 photo loads as 2000x1500.
        options.inSampleSize=2;
        Bitmap bitmap = BitmapFactory.decodeFile(message.mediaPath, options);
        int orientation = ImageRotation.readExifOrientationFromPath(message.mediaPath);
        // The EXIF orientation read from the file is applied to the decoded bitmap so it displays
        // upright.
        bitmap = ImageRotation.rotateBitmap(orientation, bitmap);

        img_photo.setImageBitmap(bitmap);
        img_photo.setVisibility(View.VISIBLE);

        img_photo.setClipToOutline(true);

        img_photo.setOnClickListener(view -> {
            FileOpener.openImage(activity, message.mediaPath);
        });

        img_photo.setOnLongClickListener(view -> {
            activity.showMessageMenu(container, message);
            return true;
        });
    }

    public static void bindPendingImage(ChatActivity activity, View container, Message message){
        ImageView img_photo = container.findViewById(R.id.imageMessagePhoto);
        img_photo.setImageResource(R.mipmap.pending_image);
        img_photo.setVisibility(View.VISIBLE);

        img_photo.setOnClickListener(view -> {
            if(FileUtils.isFilePath(message.mediaPath)){
                bindImageMessage(activity, container, message);
                return;
            }
            img_photo.setImageResource(R.mipmap.pending_image_loading);
            ChatImageDownloadTask task = new ChatImageDownloadTask(activity, container, message);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            img_photo.setOnClickListener(e -> {});
        });
    }

    /**
     * Uses the same square sizing as images, showing a frame of the video with the video_indicator
     * drawn over it.
     */
    public static void bindVideoMessage(ChatActivity activity, View container, Message message){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int minSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        minSize = minSize*60/100;

        ImageView img_photo = container.findViewById(R.id.imageMessagePhoto);
        img_photo.getLayoutParams().width = minSize;
        img_photo.getLayoutParams().height = minSize;

        // createVideoThumbnail returns null when no frame can be extracted. Both that case and a
        // failed overlay fall back to the static video_thumb icon.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(message.mediaPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        if(thumb != null){
            Bitmap frame_bitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.video_indicator);
            Bitmap frame_and_video_bit =  ImageCompressor.composeOverlayImage(activity, thumb, frame_bitmap);
            if(frame_and_video_bit != null)
                img_photo.setImageBitmap(frame_and_video_bit);
            else
                img_photo.setImageResource(R.mipmap.video_thumb);
        }else{
            img_photo.setImageResource(R.mipmap.video_thumb);
        }

        img_photo.setVisibility(View.VISIBLE);

        img_photo.setClipToOutline(true);

        img_photo.setOnClickListener(view -> {
            FileOpener.openVideo(activity, message.mediaPath);
        });

        img_photo.setOnLongClickListener(view -> {
            activity.showMessageMenu(container, message);
            return true;
        });
    }

    public static void bindPendingVideo(ChatActivity activity, View container, Message message){
        ImageView img_photo = container.findViewById(R.id.imageMessagePhoto);
        img_photo.setImageResource(R.mipmap.pending_video);
        img_photo.setVisibility(View.VISIBLE);

        img_photo.setOnClickListener(view -> {
            // As with the other pending binders, a local path rebinds at once; otherwise the
            // loading placeholder shows while the video downloads.
            if(FileUtils.isFilePath(message.mediaPath)){
                bindVideoMessage(activity, container, message);
                return;
            }
            img_photo.setImageResource(R.mipmap.pending_video_loading);
            ChatVideoDownloadTask task = new ChatVideoDownloadTask(activity, container, message);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            img_photo.setOnClickListener(e -> {});
        });
    }
}
