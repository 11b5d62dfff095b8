/*
 * Opens or reclaims the camera of a VideoActivity off the UI thread, starts its preview, then
 * dismisses the activity's progress dialog. openCamera works directly on the activity's camera,
 * cameraId, backCameraId, flashOn and surfaceHolder fields. A missing camera is opened after a
 * two-second wait; an existing one is locked again. Either way the preview is configured and the
 * camera is unlocked at the end. onPostExecute hands the Boolean to onCameraReady, which dismisses
 * progressHelper only on true.
 */
package network;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.AsyncTask;

import app.media.AppLogger;
import app.media.DialogUtils;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.activities.VideoActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class CameraOpenTask extends AsyncTask {
    private final static String TAG = "CMAPP_" + CameraOpenTask.class.getSimpleName();
    private WeakReference activityRef;

    public CameraOpenTask(VideoActivity videoActivity) {
        activityRef = new WeakReference(videoActivity);
    }

    protected Boolean openCamera(String... strings) {
        AppLogger.log(TAG, "doInBackground");
        VideoActivity activity = (VideoActivity) activityRef.get();
        // The activity is weakly held; if it is gone, nothing is opened and the result is false.
        if (activity == null) {
            return false;
        }

        if (activity.camera == null) {
            try {
                Thread.sleep(2000);
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
            activity = (VideoActivity) activityRef.get();
            if (activity == null)
                return false;
            try {
                AppLogger.log(TAG, "Camera.open( " + activity.cameraId + " )");
                activity.camera = Camera.open(activity.cameraId);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
                DialogUtils.showAlert(activity, activity.getResources().getString(R.string.Error),
                        activity.getResources().getString(R.string.openCameraError));
                // After an open failure and its alert, a device with more than one camera tries
                // another through switchCamera; a device with a single camera closes the activity.
                if (Camera.getNumberOfCameras() > 1) {
                    activity.switchCamera();
                } else {
                    activity.finish();
                }
            }
        } else {
            // An existing camera is locked again before its parameters and preview are changed.
            activity.camera.lock();
        }

        try {
            activity.camera.setDisplayOrientation(90);

            Camera.Parameters parameters = activity.camera.getParameters();
            CamcorderProfile profile;
            // The preview size comes from the best profile this camera offers, tried in the order
            // 480p, CIF, QCIF and finally LOW.
            if (CamcorderProfile.hasProfile(activity.cameraId, CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(activity.cameraId, CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(activity.cameraId, CamcorderProfile.QUALITY_CIF)) {
                profile = CamcorderProfile.get(activity.cameraId, CamcorderProfile.QUALITY_CIF);
            } else if (CamcorderProfile.hasProfile(activity.cameraId, CamcorderProfile.QUALITY_QCIF)) {
                profile = CamcorderProfile.get(activity.cameraId, CamcorderProfile.QUALITY_QCIF);
            } else {
                profile = CamcorderProfile.get(activity.cameraId, CamcorderProfile.QUALITY_LOW);
            }

            parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
            parameters.setPreviewFrameRate(15);
            // Torch mode is set only when the selected camera is the back camera and flashOn is
            // true.
            if (activity.cameraId == activity.backCameraId && activity.flashOn) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            parameters.setRotation(90);
            activity.camera.setParameters(parameters);

            // The preview is stopped before the surface is attached and restarted after it, and
            // the camera is then unlocked.
            activity.camera.stopPreview();
            activity.camera.setPreviewDisplay(activity.surfaceHolder);
            activity.camera.startPreview();
            activity.camera.unlock();
        } catch (Exception ex) {
            // A configuration error is only logged; the method still returns true.
            AppLogger.logException(TAG, ex);
        }
        return true;
    }

    protected void onCameraReady(Boolean success) {
        if (!success)
            return;
        VideoActivity videoActivity = (VideoActivity) activityRef.get();
        if (videoActivity == null)
            return;
        DialogUtils.dismissIfShowing(videoActivity.progressHelper);
    }

    /**
     * The arguments are copied into a String[], since a raw AsyncTask gets an Object[] when the
     * caller passes nothing.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return openCamera(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        onCameraReady((Boolean) o);
    }
}
