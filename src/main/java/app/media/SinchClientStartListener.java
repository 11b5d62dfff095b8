package app.media;

import com.sinch.android.rtc.SinchError;

/**
 * Reports how the calling client started: onSuccess, or onFailure with the SinchError.
 */
public interface SinchClientStartListener {

    void onSuccess();

    void onFailure(SinchError sinchError);

}
