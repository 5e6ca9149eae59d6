// Stand-in for the Meizu push SDK's PushSwitchStatus (the result of a push switch; unused by the app).
package com.meizu.cloud.pushsdk.platform.message;

public final class PushSwitchStatus {
}
