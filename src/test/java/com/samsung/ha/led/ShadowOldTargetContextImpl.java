/*
 * Robolectric shadow of the context implementation. It lets service intents through unchecked
 * unless the application targets Lollipop or later; in that case Robolectric's own check runs as
 * before.
 */
package com.samsung.ha.led;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android refuses implicit service intents only to apps that target Lollipop or
 * later, and this app targets an older version; Robolectric refuses them to all.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowOldTargetContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// For an app that targets an older SDK, the parent's check is skipped entirely.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
