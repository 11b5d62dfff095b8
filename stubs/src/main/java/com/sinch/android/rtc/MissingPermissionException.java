/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc): thrown by
 * SinchClient.checkManifest when the app's manifest does not request a permission the SDK needs.
 */
package com.sinch.android.rtc;

public class MissingPermissionException extends RuntimeException {

    private final String requiredPermission;

    public MissingPermissionException(String requiredPermission) {
        super("Missing permission in manifest: " + requiredPermission);
        this.requiredPermission = requiredPermission;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }
}
