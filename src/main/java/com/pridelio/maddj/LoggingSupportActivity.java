/*
 * Adds debug logging to the lifecycle of any AppCompatActivity that extends it. Each overridden
 * callback runs the superclass step first and then hands its event name to logLifecycle.
 * logLifecycle checks the debug flag on every call and logs under subClassName.
 */
package com.pridelio.maddj;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pridelio.maddj.util.LogUtils;

import static com.pridelio.maddj.util.LogUtils.LOGD;

/**
 * Logs the activity lifecycle under the subclass's tag when DebugConfigs.DEBUG_ACTIVITY_LIFECYCLE
 * is on. Subclasses call setSubClassName from their constructor.
 */
public abstract class LoggingSupportActivity extends AppCompatActivity {

    /**
     * getClass() already returns the runtime subclass during field initialisation, so the tag
     * names the concrete activity even before setSubClassName runs.
     */
    protected String subClassName = LogUtils.makeLogTag(getClass());

    protected void setSubClassName(Class<?> cls) {
        subClassName = LogUtils.makeLogTag(cls);
    }

    private void logLifecycle(String event) {
        if (DebugConfigs.DEBUG_ACTIVITY_LIFECYCLE) {
            LOGD(subClassName, event);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The superclass step runs first, so if it throws, no event is logged for it.
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logLifecycle("onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logLifecycle("onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logLifecycle("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logLifecycle("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logLifecycle("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy");
    }
}
