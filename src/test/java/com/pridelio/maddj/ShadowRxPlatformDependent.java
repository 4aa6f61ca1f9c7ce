package com.pridelio.maddj;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * rxjava reads the API level from android.os.Build$VERSION through the system class loader, outside
 * Robolectric's sandbox, where that class cannot initialize; this gives it the sandbox's level
 * (named in robolectric.properties, with rx.internal.util among the instrumented packages).
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowRxPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
