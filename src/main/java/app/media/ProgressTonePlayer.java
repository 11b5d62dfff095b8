/*
 * Plays a looping tone from a raw resource on the voice-call stream. play first releases any
 * current track; createProgressTrack then loads the whole resource through readDescriptorInto into
 * a static 16 kHz mono 16-bit AudioTrack, which play starts. release stops and frees the track.
 * Only the application context is kept, so the player holds no Activity.
 */
package app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welnelin.cubamessengerapp.R;

import java.io.FileInputStream;
import java.io.IOException;

public class ProgressTonePlayer {

    static final String TAG = "b";

    private Context appContext;
    private AudioTrack track;

    public ProgressTonePlayer(Context context) {
        appContext = context.getApplicationContext();
    }

    private static AudioTrack createProgressTrack(Context context) throws IOException {

        Resources resources = context.getResources();
        AssetFileDescriptor fd = resources.openRawResourceFd(R.raw.progress_tone);

        try {
            // The buffer size equals the resource length in bytes, so the whole file fits the
            // static buffer.
            int length = (int) fd.getLength();
            AudioTrack track = new AudioTrack(
                    AudioManager.STREAM_VOICE_CALL,
                    16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    length,
                    AudioTrack.MODE_STATIC);

            byte[] data = new byte[length];
            readDescriptorInto(fd, data);

            track.write(data, 0, data.length);
            // Loop points count frames, and 16-bit mono uses 2 bytes per frame, so data.length / 2
            // is the frame count: 32000 bytes are 16000 frames, one second at 16 kHz. The section
            // is looped with a count of 30.
            track.setLoopPoints(0, data.length / 2, 30);

            return track;
        } finally {
            fd.close();
        }
    }

    private static void readDescriptorInto(AssetFileDescriptor fd, byte[] data) throws IOException {

        try (FileInputStream stream = fd.createInputStream()) {

            int offset = 0;

            // A read may return fewer bytes than asked, so the loop continues until the array is
            // full or the stream ends. Bytes not filled stay zero, which plays as silence.
            while (offset < data.length) {

                int numRead = stream.read(data, offset, data.length - offset);

                if (numRead == -1)
                    break;

                offset += numRead;
            }
        }
    }

    public void play() {

        // Releasing first means repeated play calls never leave an older track still sounding.
        release();

        try {
            track = createProgressTrack(appContext);
            track.play();

        } catch (Exception e) {
            Log.e(TAG, "Could not play progress tone", e);
        }

    }

    /**
     * After the first call the track is null, so later calls do nothing.
     */
    public void release() {

        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }
}
