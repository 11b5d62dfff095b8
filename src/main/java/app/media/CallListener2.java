package app.media;

import com.sinch.android.rtc.SinchError;

/**
 * Reports an outcome: onSuccess, or onFailure with the SinchError.
 */
public interface CallListener2 {

    void onSuccess();

    void onFailure(SinchError sinchError);

}
