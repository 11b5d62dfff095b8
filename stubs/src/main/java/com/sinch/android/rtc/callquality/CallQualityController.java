/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality, not served by the registries
 * here): where an app registers for call-quality warnings.
 */
package com.sinch.android.rtc.callquality;

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener;

public interface CallQualityController {

    void addCallQualityWarningEventListener(CallQualityWarningEventListener listener);

    void removeCallQualityWarningEventListener(CallQualityWarningEventListener listener);
}
