/*
 * Records a voice clip to a new file for each attempt, lets the user play it back, and returns its
 * path to the calling screen under the "mAudioFile" extra with RESULT_OK. startRecording makes the
 * path and starts AudioHelper and a ten-minute CountDownTimer. stopRecording ends the recording
 * from its button, from a tap on the elapsed-time text or when the timer runs out, and then
 * enables play and send. The fields audioFilePath and countDownTimer are shared by these methods
 * and by onPause. onPause discards any recording whose path is still set and puts the buttons back
 * to their starting state.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welnelin.cubamessengerapp.R;

import app.databinding.AudioActivityBinding;
import app.media.AudioHelper;
import app.media.DialogUtils;
import app.media.ImageUtils;
import app.media.StoragePaths;
import app.media.TimeFormatter;

import java.io.File;

public class AudioActivity extends AppCompatActivity {
    /**
     * Intent extra key under which callers pass the contact id, which onCreate reads as a long.
     */
    public static String EXTRA_CONTACT_ID = "contact_id";
    private AudioActivityBinding binding;

    public void goBack(View view) {
        finish();
    }

    /**
     * Path of the current recording, or null when nothing has been recorded or the recording was
     * sent or discarded; onPause deletes the file whenever this is non-null.
     */
    String audioFilePath;
    /**
     * Holds the result of the latest File.delete call made on a recording file.
     */
    boolean fileDeleted;

    /**
     * Stays 0 when the intent carries no contact id, and is passed to StoragePaths.newAudioPath to
     * build each recording's path.
     */
    long contactId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AudioActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getIntent().hasExtra(EXTRA_CONTACT_ID)) {
            contactId = getIntent().getLongExtra(EXTRA_CONTACT_ID, 0);
        }
        
        // Locks the screen orientation while this screen is used; onPause lifts the lock.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Starting state: only the record button is usable until a recording exists.
        ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.bodyBinding.buttonStartRecording, R.mipmap.video_record);
        ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.bodyBinding.buttonStopRecording, R.mipmap.video_stop);
        ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.bodyBinding.buttonPlayAudio, R.mipmap.video_play);
        binding.bodyBinding.buttonSend.setEnabled(false);
    }

    /**
     * Timer of the running recording, kept in a field so onPause and the tap on the time text can
     * cancel it.
     */
    CountDownTimer countDownTimer;

    @Override
    public void onResume() {
        super.onResume();
        // onPause undid the orientation lock, so it is set again while on this screen.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    public void onPause() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // A non-null path means a recording is running, or is finished but not sent, so it is
        // stopped, its file deleted and the screen reset to the state onCreate set up.
        if (audioFilePath != null) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            AudioHelper.stopRecording();
            File recordedFile = new File(audioFilePath);
            if (recordedFile.exists()) {
                fileDeleted = recordedFile.delete();
            }
            audioFilePath = null;
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Drops the tap-to-stop listener, so a later tap does not call stopRecording for a
            // discarded file.
            binding.bodyBinding.textAudioSeconds.setOnClickListener(null);
            binding.bodyBinding.progressBarAudio.setVisibility(View.GONE);
            ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.bodyBinding.buttonStartRecording, R.mipmap.video_record);
            ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.bodyBinding.buttonStopRecording, R.mipmap.video_stop);
            ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.bodyBinding.buttonPlayAudio, R.mipmap.video_play);
            binding.bodyBinding.buttonSend.setEnabled(false);
        }
        super.onPause();
        AudioHelper.release();
    }

    /**
     * It's useful for playing the recorded audio,
     * @param view The clicked view
     */
    public void playAudio(View view) {
        AudioHelper.togglePlayback(
                audioFilePath,
                binding.bodyBinding.buttonPlayAudio,
                R.mipmap.video_play,
                R.mipmap.video_pause
        );
    }

    /**
     * Stops playback and returns the recorded audio file to the caller
     * @param view The clicked view
     */
    public void sendAudio(View view) {
        // Playback is stopped before the file is handed back.
        AudioHelper.stopPlayback();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("mAudioFile", audioFilePath);
        setResult(Activity.RESULT_OK, resultIntent);
        // Cleared before finish, so the onPause that follows does not delete the file just
        // returned.
        audioFilePath = null;
        finish();
    }

    /**
     * Starts audio recording
     * @param view The clicked view
     */
    public void startRecording(View view) {
        // Keeps the screen on while recording; stopRecording and onPause clear the flag.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each new take replaces the last one: the previous file is deleted before a new path is
        // made.
        if (audioFilePath != null && !audioFilePath.isEmpty()) {
            File previousRecordFile = new File(audioFilePath);
            if (previousRecordFile.exists()) {
                fileDeleted = previousRecordFile.delete();
            }
        }

        audioFilePath = StoragePaths.newAudioPath(getApplicationContext(), contactId);

        // Any playback of an earlier take is stopped before recording starts.
        AudioHelper.stopPlayback();
        AudioHelper.startRecording(audioFilePath);

        ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.bodyBinding.buttonStartRecording, R.mipmap.video_record);
        ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.bodyBinding.buttonStopRecording, R.mipmap.video_stop);
        ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.bodyBinding.buttonPlayAudio, R.mipmap.video_play);
        binding.bodyBinding.buttonSend.setEnabled(false);

        final long quotaRecord = 600; // 10 minutes

        binding.bodyBinding.progressBarAudio.setVisibility(View.VISIBLE);
        binding.bodyBinding.progressBarAudio.setProgress(0);

        countDownTimer = new CountDownTimer(quotaRecord * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Elapsed seconds are derived from the time left. For example, with 594300 ms
                // left, 594300 / 1000 = 594, and 600 - 594 = 6 seconds are shown and set as the
                // progress.
                long secondsFinished = quotaRecord - (millisUntilFinished / 1000);
                binding.bodyBinding.textAudioSeconds.setText(TimeFormatter.formatDuration(secondsFinished));
                binding.bodyBinding.progressBarAudio.setProgress((int) secondsFinished);
            }
            /**
             * Callback fired when the time is up.
             */
            public void onFinish() {
                binding.bodyBinding.textAudioSeconds.setText(R.string.Seconds60);
                binding.bodyBinding.progressBarAudio.setProgress(6000);
                // When the limit is reached, the recording stops as if the stop button had been
                // pressed.
                stopRecording(view);
            }
        }.start();

        // Tapping the elapsed-time text cancels the timer and stops the recording early.
        binding.bodyBinding.textAudioSeconds.setOnClickListener(view1 -> {
            countDownTimer.cancel();
            stopRecording(view);
        });
    }

    /**
     * Stops audio recording
     * @param view The clicked view
     */
    public void stopRecording(View view) {
        // Lets the screen turn off again now that recording has ended.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AudioHelper.stopRecording();

        if (binding.bodyBinding.textAudioSeconds != null) {
            // This covers the stop-button path; when reached from the timer or from the text tap,
            // the timer has already ended or been cancelled.
            countDownTimer.cancel();

            ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.bodyBinding.buttonStartRecording, R.mipmap.video_record);
            ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.bodyBinding.buttonStopRecording, R.mipmap.video_stop);
            // After stopping, playback and sending become available, and record stays enabled for
            // a new take.
            ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.bodyBinding.buttonPlayAudio, R.mipmap.video_play);
            binding.bodyBinding.buttonSend.setEnabled(true);

            binding.bodyBinding.progressBarAudio.setVisibility(View.GONE);

            File recordedFile = new File(audioFilePath);
            // Size in KB from the byte length; for example, 153600 bytes / 1024 = 150.0 KB, which
            // is above 100 and so also brings up the size alert.
            final float fileSizeKb = recordedFile.length() / 1024.0F;
            binding.bodyBinding.textAudioSize.setVisibility(View.VISIBLE);
            binding.bodyBinding.textAudioSize.setText(String.format(getResources().getString(R.string.RecordFileSizeKB), fileSizeKb));

            if (fileSizeKb > 100) {
                DialogUtils.showAlert(this,  getResources().getString(R.string.RecordFileSize), String.format(getResources().getString(R.string.RecordFileSizeMore100KB), fileSizeKb));
            }

        } else if (audioFilePath != null) {
            File recordedFile = new File(audioFilePath);
            if (recordedFile.exists()) {
                fileDeleted = recordedFile.delete();
            }
        }
    }
}
