// Stand-in for the Meizu push SDK's SubAliasStatus (the result of a alias subscription; unused by the app).
package com.meizu.cloud.pushsdk.platform.message;

public final class SubAliasStatus {
}
