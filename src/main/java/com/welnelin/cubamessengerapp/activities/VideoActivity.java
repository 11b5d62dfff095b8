/*
 * Records a short video from the device camera into a temporary file, then moves it to a
 * per-contact path that can be played back or returned to the caller. A surface holder callback
 * starts CameraOpenTask on a thread pool, which fills the camera field while a loading dialog
 * shows. prepareRecorder builds a new MediaRecorder on that camera each time recording starts.
 * startRecording toggles between starting and stopping based on the recording flag, and the
 * recorder's info listener calls it to stop at the size limit. buttonSend hands back the final
 * path and clears videoFile, so onDestroy, which otherwise deletes that file, keeps it.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.welnelin.cubamessengerapp.R;

import app.databinding.VideoBinding;
import app.media.AppLogger;
import app.media.DialogUtils;
import app.media.FileUtils;
import app.media.ImageUtils;
import app.media.LoadingDialog;
import app.media.StoragePaths;
import config.AppConfig;
import network.CameraOpenTask;

import java.io.File;

public class VideoActivity extends com.welnelin.cubamessengerapp.activities.BaseActivity
        implements SurfaceHolder.Callback {
    /**
     * Intent extra key for the contact id; the id is passed to StoragePaths.newVideoPath, and
     * stays 0 when the extra is absent.
     */
    public static String contactIdExtra = "contact_id";
    public SurfaceHolder surfaceHolder;
    public Camera camera;
    public LoadingDialog progressHelper;
    /**
     * Compared against frontCameraId and backCameraId to pick the orientation hint, the flash mode
     * and the visible menu items.
     */
    public int cameraId = 0;
    public int backCameraId = 0;
    public boolean flashOn = false;
    /**
     * Temporary file the recorder writes into; it is renamed to videoFile when a recording stops
     * cleanly.
     */
    String outputPath;
    /**
     * Receives the result of the last delete or rename and is not read in this class.
     */
    boolean fileDeleted;
    /**
     * True between a successful prepareRecorder and the next stop; it gates camera switching, the
     * lock handling in toggleFlash and the stop path in onDestroy.
     */
    boolean recording = false;
    /**
     * Final clip path; onDestroy deletes this file unless buttonSend has set the field to null.
     */
    String videoFile;
    long contactId = 0;
    private static final String TAG = "CMAPP_" + VideoActivity.class.getSimpleName();
    /**
     * Both ids default to 0, so with a single back camera at index 0, cameraId also equals
     * frontCameraId.
     */
    private int frontCameraId = 0;
    /**
     * These three defaults are overwritten by prepareRecorder according to the best profile the
     * camera supports.
     */
    private int videoBitRate = AppConfig.VIDEO_BIT_RATE_LOW;
    private int frameRate = AppConfig.VIDEO_FRAME_RATE;
    private long maxFileSize = AppConfig.SIZE_1500KB;
    private MediaRecorder recorder;
    private CountDownTimer recordTimer;
    private VideoBinding binding;

    /**
     * Creates a fresh recorder on the shared camera and prepares it to write outputPath. On a
     * prepare failure it releases only the recorder and returns false, and the caller shows an
     * error. The camera stays owned by the activity.
     */
    private boolean prepareRecorder() {

        recorder = new MediaRecorder();

        recorder.setCamera(camera);

        // Rotation metadata in degrees: 270 for the front camera and 90 for any other.
        if (cameraId == frontCameraId) {
            recorder.setOrientationHint(270);
        } else {
            recorder.setOrientationHint(90);
        }

        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        // Tries profiles from best to worst: 480P gets the SIZE_1500KB limit and the high bit
        // rate, CIF 500KB, QCIF 400KB, and anything else QUALITY_LOW with 300KB. Only the 480P
        // branch assigns videoBitRate, so the other branches keep the field's previous value.
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            maxFileSize = AppConfig.SIZE_1500KB;
            videoBitRate = AppConfig.VIDEO_BIT_RATE_HIGH;
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P));
        } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF)) {
            maxFileSize = AppConfig.SIZE_500KB;
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_CIF));
        } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QCIF)) {
            maxFileSize = AppConfig.SIZE_400KB;
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QCIF));
        } else {
            maxFileSize = AppConfig.SIZE_300KB;
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
        }

        // These calls come after setProfile, so they override the profile's own frame rate and bit
        // rates.
        recorder.setVideoFrameRate(frameRate);

        recorder.setVideoEncodingBitRate(videoBitRate);
        recorder.setAudioEncodingBitRate(4750);
        recorder.setAudioChannels(1);

        recorder.setOutputFile(outputPath);
        // The same maxFileSize becomes the progress bar maximum in startRecording, so the bar is
        // full when the recorder hits this limit.
        recorder.setMaxFileSize(maxFileSize);

        // The listener stops recording through the startRecording toggle; the recording check
        // keeps it from starting a new clip.
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder recorder, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    // stop recording
                    if (recording)
                        startRecording(null);
                }
            }
        });
        try {
            recorder.prepare();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            recorder.release();
            return false;
        }

        return true;
    }

    /**
     * Scans every camera index. If several cameras face the same way, the highest index wins, and
     * a facing with no camera leaves its id at 0.
     */
    private void initCameraIds() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = camIdx;
                AppLogger.log(TAG, "cameraIdFront is " + frontCameraId);
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = camIdx;
                AppLogger.log(TAG, "cameraIdBack is " + backCameraId);
            }
        }
    }

    /**
     * Returns the clip path to the caller under the extra "mVideoFile" with RESULT_OK.
     */
    public void buttonSend(View v) {
        Intent intent = new Intent();
        intent.putExtra("mVideoFile", videoFile);
        setResult(RESULT_OK, intent);
        videoFile = null; //Prevent file erase
        finish();
    }

    /**
     * Flips flashOn and sets torch mode only on the back camera; on the front camera, or when
     * switching off, it sets FLASH_MODE_OFF. When not recording, the camera is locked for the
     * change and unlocked after a 100 ms sleep on the calling thread. While recording, the lock
     * state is left alone.
     */
    public void toggleFlash() {
        if (camera != null) {
            flashOn = !flashOn;
            if (!recording)
                camera.lock();
            Camera.Parameters parameters = camera.getParameters();
            if (cameraId == backCameraId && flashOn) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
                // Reverts the flag so it still matches the camera's actual flash mode.
                flashOn = !flashOn;
            }
            if (!recording) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                camera.unlock();
            }
        }
    }

    /**
     * Does nothing while recording. Otherwise it flips cameraId between the two ids, releases the
     * current camera and opens the new one through reopenCamera.
     */
    public void switchCamera() {
        if (!recording) {
            // if the back camera is in use
            if (cameraId == backCameraId) {
                // switch to the front camera
                cameraId = frontCameraId;
                // turn off flash after swapping cam
                flashOn = false;
            } else {
                // otherwise switch to the back camera
                cameraId = backCameraId;
            }
            // Rebuilds the menu, so flash visibility in onCreateOptionsMenu follows the new
            // cameraId.
            invalidateOptionsMenu();
            // stop the preview
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.lock();
                camera.release();
                camera = null;
                AppLogger.log(TAG, "camera.release() in switchCamera");
            }

            // reopen the camera
            reopenCamera();
        }
    }

    /**
     * Re-registers this activity on the surface holder and then opens the camera explicitly, with
     * the loading dialog shown. The surfaceDestroyed call here only logs.
     */
    public void reopenCamera() {
        surfaceDestroyed(surfaceHolder);
        surfaceHolder.removeCallback(this);
        SurfaceView cameraSurface = findViewById(R.id.surface_camera);
        surfaceHolder = cameraSurface.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        progressHelper.showWithMessage("Cargando cámara...");
        new CameraOpenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Camera ids must be found before cameraId is set to the back camera, and both file paths must
     * be set before any recording. The surface callback is registered last, because its
     * surfaceCreated starts opening the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // the flash and switch-camera menu shows in this toolbar
        setupToolbar(binding.toolbar);

        if (getIntent().hasExtra(contactIdExtra)) {
            contactId = getIntent().getLongExtra(contactIdExtra, 0);
        }

        progressHelper = new LoadingDialog(this);

        //Delete previous file
        if (videoFile != null) {
            File previousFile = new File(videoFile);
            if (previousFile.exists()) {
                fileDeleted = previousFile.delete();
            }
        }

        videoFile = StoragePaths.newVideoPath(getApplicationContext(), contactId);
        outputPath = StoragePaths.newTmpVideoPath(getApplicationContext());

        // Only record starts enabled; stop, play and send wait for a recording.
        flashOn = false;

        initCameraIds();
        cameraId = backCameraId;

        // Stops the screen from rotating with the sensor while this screen is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.buttons.buttonStartRecording, R.mipmap.video_record);
        ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonStopRecording, R.mipmap.video_stop);
        ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonPlayVideo, R.mipmap.video_play);
        binding.buttons.buttonSend.setEnabled(false);

        SurfaceView cameraSurface = findViewById(R.id.surface_camera);
        surfaceHolder = cameraSurface.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        onSessionReset();
    }

    /**
     * Hides switch on devices with fewer than two cameras. Hides flash on the front camera or when
     * the device reports no camera flash.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_toolbar, menu);
        if (Camera.getNumberOfCameras() < 2)
            menu.findItem(R.id.action_switch).setVisible(false);
        if (cameraId == frontCameraId || !getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            menu.findItem(R.id.action_flash).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Everything shares one try. A failed recorder stop is caught on its own, so the camera
        // release and the file deletion still run.
        try {
            if (recording && recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                recording = false;
            }
            if (recorder != null)
                recorder.release();
            // stop preview and release camera
            if (camera != null) {
                // Restores the default orientation before the camera is released.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                camera.stopPreview();
                camera.setPreviewCallback(null);
                surfaceHolder.removeCallback(this);
                camera.lock();
                camera.release();
                camera = null;
                AppLogger.log(TAG, "camera.release() in onDestroy");
            }
            // A non-null path means the clip was never sent, so it is removed.
            if (videoFile != null) {
                File file = new File(videoFile);
                if (file.exists()) {
                    fileDeleted = file.delete();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_flash:
                toggleFlash();
                return true;
            case R.id.action_switch:
                switchCamera();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void playVideo(View v)
    {
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(FileUtils.getFileUriFromPath(getApplicationContext(), videoFile), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivity(intent);

        } catch (ActivityNotFoundException anfe) {
            DialogUtils.showAlertResources(VideoActivity.this, R.string.Error, R.string.VideoPlayError);
        }
    }

    // Toggles recording: stops when already recording, starts otherwise
    public void startRecording(View v) {
        if (recording) {
            try {
                // Stop order: stop and release the recorder, unlock the camera, then rename the
                // temporary file to videoFile so the final path only ever holds a finished clip.
                recorder.stop();
                recorder.release();

                camera.unlock();

                fileDeleted = FileUtils.renameFile(outputPath, videoFile);

                ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.buttons.buttonStartRecording, R.mipmap.video_record);
                ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonStopRecording, R.mipmap.video_stop);
                ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.buttons.buttonPlayVideo, R.mipmap.video_play);
                binding.buttons.buttonSend.setEnabled(true);

                recording = false;
                AppLogger.log(TAG, "Recording Stopped");
                recordTimer.cancel();

                binding.buttons.progressBarVideo.setVisibility(View.GONE);
                File videoFile2 = new File(videoFile);
                // Bytes to kilobytes: 768000 bytes / 1024 gives 750.0 KB for the size label.
                float fileSizeKB = videoFile2.length() / (float) 1024;

                binding.buttons.textVideoSize.setVisibility(View.VISIBLE);
                binding.buttons.textVideoSize.setText(String.format(getResources().getString(R.string.RecordFileSizeKB), fileSizeKB));
            } catch (Exception ex) {
                // A failed stop leaves play and send disabled, because no usable clip exists.
                AppLogger.logException(TAG, ex);
                recording = false;
                recorder.release();
                recordTimer.cancel();
                camera.unlock();
                ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.buttons.buttonStartRecording, R.mipmap.video_record);
                ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonStopRecording, R.mipmap.video_stop);
                ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonPlayVideo, R.mipmap.video_play);
                DialogUtils.showAlertResources(VideoActivity.this, R.string.Error, R.string.VideoRecordErrorOnEnd);
            }
        } else {
            // Start path. The recorder must be prepared first; on failure, only an error alert
            // shows and the buttons stay as they were.
            if (prepareRecorder()) {
                ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonStartRecording, R.mipmap.video_record);
                ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.buttons.buttonStopRecording, R.mipmap.video_stop);
                ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonPlayVideo, R.mipmap.video_play);
                binding.buttons.buttonSend.setEnabled(false);
                binding.buttons.textVideoSize.setVisibility(View.GONE);

                binding.buttons.progressBarVideo.setVisibility(View.VISIBLE);
                binding.buttons.progressBarVideo.setProgress(0);
                // The bar's maximum is the size limit, and its progress is the temporary file's
                // size, polled below.
                binding.buttons.progressBarVideo.setMax((int) maxFileSize);

                // Shows the growing size of the recorded file
                recordTimer = new CountDownTimer((long)60000, (long)200) {

                    public void onTick(long millisUntilFinished) {
                        int fileSize = (int)(FileUtils.getFileSize(outputPath));
                        binding.buttons.progressBarVideo.setProgress(fileSize);
                    }

                    public void onFinish() {
                    }
                }.start();

                // Set before start so the info listener can stop it; the catch below clears it
                // again if start throws.
                recording = true;

                try {
                    recorder.start();
                    AppLogger.log(TAG, "Recording Started");
                } catch (Exception ex) {
                    AppLogger.logException(TAG, ex);
                    recording = false;
                    recorder.release();
                    recordTimer.cancel();
                    camera.unlock();
                    ImageUtils.setEnabledWithIcon(getApplicationContext(), true, binding.buttons.buttonStartRecording, R.mipmap.video_record);
                    ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonStopRecording, R.mipmap.video_stop);
                    ImageUtils.setEnabledWithIcon(getApplicationContext(), false, binding.buttons.buttonPlayVideo, R.mipmap.video_play);
                    DialogUtils.showAlertResources(VideoActivity.this, R.string.Error, R.string.VideoRecordError);
                }
            } else {
                DialogUtils.showAlertResources(VideoActivity.this, R.string.Error, R.string.VideoRecordError);
            }
        }
    }

    /**
     * Delegates to the toggle; the stop button is enabled only while recording, so this call
     * stops.
     */
    public void stopRecording(View v)
    {
        startRecording(v);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
        AppLogger.log(TAG, "surfaceChanged");
    }

    /**
     * Opens the camera on a background thread each time the surface is created, with the loading
     * dialog shown until the task ends.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLogger.log(TAG, "surfaceCreated");
        progressHelper.showWithMessage("Cargando cámara...");
        new CameraOpenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only logs; the camera is released in switchCamera and onDestroy.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLogger.log(TAG, "surfaceDestroyed");
    }
}
