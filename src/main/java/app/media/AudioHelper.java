/*
 * Records and plays short audio clips through one shared static MediaPlayer and one shared
 * MediaRecorder, and plays notification sounds with separate players. togglePlayback remembers the
 * current path and ImageView. A second tap on the same clip pauses or resumes it, and a tap on
 * another clip stops the first clip and resets its icon. Starting a recording stops any playback
 * first, and release frees both shared objects. Every caller shares the static fields.
 */
package app.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public abstract class AudioHelper {

    private static final String LOG_TAG = "CMAPP_" + AudioHelper.class.getSimpleName();

    /**
     * Null whenever nothing is loaded. startPlayback sets it, and stopPlayback, release, the
     * completion listener and a failed prepare clear it.
     */
    private static MediaPlayer player = null;

    private static MediaRecorder recorder = null;

    /**
     * Path last passed to togglePlayback. Starts empty, so the first call always takes the start
     * branch.
     */
    private static String currentPath ="";

    /**
     * Icon view of the clip last started. It is reset to the play icon when another clip replaces
     * it and cleared when playback completes.
     */
    private static ImageView currentImageView = null;

    /**
     * Frees both the recorder and the player and nulls them, so later calls create fresh
     * instances.
     */
    public static void release(){
        if ( recorder != null){
            recorder.release();
            recorder= null;
        }

        if ( player != null){
            player.release();
            player = null;
        }
    }

    public static boolean isRecordingSupported(){

        boolean result = true;

        // Probes the microphone with a 44100 Hz mono AudioRecord and a 44100-byte buffer. It
        // returns false if the state before start is not STOPPED, if the state after start is not
        // RECORDING, or if any step throws.
        AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);

        try{
            if ( ar.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED )
                result = false;

            ar.startRecording();

            if( ar.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING ){

                ar.stop();
                result = false;
            }

            ar.stop();

            ar.release();

        }catch (Exception e){
            result = false;

            AppLogger.logException( LOG_TAG, e);

            ar.release();
        }

        return result;
    }

    public static void togglePlayback(String path, ImageView imageView, int playIcon, int pauseIcon) {

        // Same path with a live player only flips pause and resume. For example, tap A plays it
        // and shows the pause icon, and tapping A again pauses it and shows the play icon.
        if ( player != null && path.equals( currentPath)){

            if ( player.isPlaying()){
                player.pause();

                imageView.setImageResource( playIcon);

            }else {

                player.start();

                imageView.setImageResource( pauseIcon);
            }


        }else {

            // A different path, or no player at all, stops the old clip and resets its icon before
            // loading the new one.
            if ( player != null) {

                stopPlayback();

                 if ( currentImageView != null)
                     currentImageView.setImageResource( playIcon);

            }

            // The path is remembered before the existence check, so a missing file still becomes
            // the current path while the player stays null.
            currentPath = path;
            currentImageView = imageView;

            File f = new File(path);

            if (f.exists()) {

                startPlayback(path, imageView, playIcon);

                // startPlayback nulls the player when prepare fails, so the pause icon appears
                // only once playback has really started.
                if ( player != null)
                    imageView.setImageResource( pauseIcon);
            }

        }

    }

    private static void playDefaultRingtone( Context context) {
        try {

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone( context, notification);

            ringtone.play();

        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);

        }
    }

    public static void playRingtone( Context context, String ringtoneUri, boolean defaultRingtone) {

        // An empty string plays nothing. Null plays the default notification sound only when
        // defaultRingtone is true: ("", true) is silent, while (null, true) plays the default.
        if ( ringtoneUri == null || ringtoneUri.isEmpty()){

            if ( ringtoneUri == null && defaultRingtone){

                playDefaultRingtone( context);

            }

            return;
        }

        AppLogger.log( LOG_TAG, "Playing ringtone: " + ringtoneUri);

        try {

            // Each call gets its own player, separate from the shared one, and releases it on
            // completion. MediaPlayer.create returns null on failure, and the resulting exception
            // is caught and logged.
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(ringtoneUri));
            mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer completed) {
                    completed.release();
                }
            });
            mp.start();

        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);

        }

    }

    /**
     * prepare runs synchronously on a local file path, so start follows at once.
     */
    private static void startPlayback( String path, final ImageView imageView, final int playIcon) {

        player = new MediaPlayer();

        try {
            player.setDataSource(path);
            player.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // The listener works on the static field, so after completion the next
                    // togglePlayback for the same path sees null and starts over.
                    player.release();
                    player = null;

                    imageView.setImageResource( playIcon);

                    currentImageView = null;

                }
            });
            player.prepare();
            player.start();

        } catch (IOException e) {
            AppLogger.log(LOG_TAG, "prepare() failed");
            player.release();
            player = null;
        }
    }

    public static void startRecording(String outputFile) {

        AppLogger.log( LOG_TAG, "Grabando a "+ outputFile);

        // Playback is stopped and any earlier recorder is released before the new one is built.
        // MediaRecorder requires the source before the output format, and the encoder after it.
        if ( player != null)
            stopPlayback();

        if ( recorder != null)
            recorder.release();

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(outputFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // Mono AMR narrowband, capped at 60000 ms (one minute), at 8000 Hz and 4750 bit/s.
        recorder.setAudioChannels(1);

        recorder.setMaxDuration( 60000);

        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(4750);

        try {

            recorder.prepare();
            recorder.start();

        } catch (IOException e) {
            // After a failure the recorder stays assigned, and stopRecording later releases it.
            AppLogger.log( LOG_TAG, "prepare() or start() failed");
        }
    }

    public static void stopPlayback() {

        if ( player != null){
            player.release();
            player = null;
        }
    }

    /**
     * Exceptions from stop() are logged, and release still runs, so the recorder is always freed
     * and nulled.
     */
    public static void stopRecording() {

        if ( recorder != null) {
            AppLogger.log( LOG_TAG, "Terminando grabacion");

            try {

                recorder.stop();

            }catch ( Exception e){
                AppLogger.logException( LOG_TAG, e);
            }

            recorder.release();

            recorder = null;
        }
    }

}
