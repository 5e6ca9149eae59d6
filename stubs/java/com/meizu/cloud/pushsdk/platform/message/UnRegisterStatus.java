// Stand-in for the Meizu push SDK's UnRegisterStatus: whether an unregistration succeeded.
package com.meizu.cloud.pushsdk.platform.message;

/**
 * The result of an unregistration.
 */
public final class UnRegisterStatus {
    private final boolean success;

    public UnRegisterStatus(boolean success) {
        this.success = success;
    }

    public boolean isUnRegisterSuccess() {
        return success;
    }
}
