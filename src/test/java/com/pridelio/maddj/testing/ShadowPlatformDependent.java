package com.pridelio.maddj.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import rx.internal.util.PlatformDependent;

/**
 * RxJava 1 reads the API level from android.os.Build on the JVM's own class path, where the
 * framework jar cannot initialise it, so the first scheduler fails. Skipping that lookup leaves
 * RxJava running as on a plain JVM.
 */
@Implements(PlatformDependent.class)
public class ShadowPlatformDependent {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
