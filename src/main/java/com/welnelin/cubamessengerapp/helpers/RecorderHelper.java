package com.welnelin.cubamessengerapp.helpers;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.ImageView;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.app.AppConfig;

import java.io.File;
import java.io.IOException;

public class RecorderHelper {

    private static MediaRecorder mRecorder = null;
    private static MediaPlayer mPlayer = null;
    private static final String TAG = AppConfig.APP_TAG + RecorderHelper.class.getSimpleName();

    /**
    *  Elimina del sistema los objetos necesarios para grabar y reproductor de audio
    */
    public static void freeObjects() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
    * Inicia la grabacion de audio
    *
    * @param mFileName
    *       path al archivo de audio que se grabara
    */

    public static void startRecording(String mFileName) {
        if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "Grabando a "+mFileName);}

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioChannels(1);
        mRecorder.setMaxDuration(60000);
        mRecorder.setAudioSamplingRate(8000);
        mRecorder.setAudioEncodingBitRate(4750);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "prepare() failed"); }
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
    }

    /**
    * Detiene la grabacion de audio
    */

    public static void stopRecording() {
        if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "Terminando grabacion"); }
        if (mRecorder == null) {
            return;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

    /**
    * Inicia la reproduccion de audio grabado
    *
    * @param mFileName
    *       path al archivo de audio que se grabo
    *
    * @param image
    *       imagen que cambiara su recurso
    */
    private static void startPlaying(String mFileName, final ImageView image) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp){
                    mPlayer.release();
                    mPlayer = null;
                    image.setImageResource(R.mipmap.audio_play);
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "prepare() failed"); }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
    * Detiene la reproduccion de audio grabado
    */

    private static void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }


    /**
    * Detiene o Reproduce el audio grabado
    *
    * @param audioFile
    *       path al archivo de audio que se grabo
    *
    * @param image
    *       imagen que cambiara su recurso
    */
    public static boolean playAudio(String audioFile, ImageView image){
        if (mPlayer == null) {
            File f = new File(audioFile);
            if (f.exists()){
                startPlaying(audioFile, image);
                if (mPlayer != null) {
                    image.setImageResource(R.mipmap.audio_stop);
                    return true;
                }
            }
        }else {
            stopPlaying();
            image.setImageResource(R.mipmap.audio_play);
        }

        return false;
    }


}
