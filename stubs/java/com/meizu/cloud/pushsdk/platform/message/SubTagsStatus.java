// Stand-in for the Meizu push SDK's SubTagsStatus (the result of a tag subscription; unused by the app).
package com.meizu.cloud.pushsdk.platform.message;

public final class SubTagsStatus {
}
