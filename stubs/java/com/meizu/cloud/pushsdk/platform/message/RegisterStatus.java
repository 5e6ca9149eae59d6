// Stand-in for the Meizu push SDK's RegisterStatus: the push ID of a registration.
package com.meizu.cloud.pushsdk.platform.message;

/**
 * The result of a registration.
 */
public final class RegisterStatus {
    private final String pushId;

    public RegisterStatus(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
