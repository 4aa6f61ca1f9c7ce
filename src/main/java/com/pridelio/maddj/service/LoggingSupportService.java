/*
 * Base for services that want their lifecycle traced: each overridden callback still runs the
 * Service behaviour and writes one line through logLifecycle, which the debug flag gates, under
 * the tag held in subClassName.
 */
package com.pridelio.maddj.service;

import android.app.Service;
import android.content.Intent;

import com.pridelio.maddj.DebugConfigs;
import com.pridelio.maddj.util.LogUtils;

import static com.pridelio.maddj.util.LogUtils.LOGD;

/**
 * Logs the service lifecycle under the subclass's tag when DebugConfigs.DEBUG_SERVICE_LIFECYCLE
 * is on. Subclasses call setSubClassName from their constructor.
 */
public abstract class LoggingSupportService extends Service {

    /**
     * This already holds the runtime subclass's tag through getClass(), so logging works even
     * before setSubClassName is called.
     */
    protected String subClassName = LogUtils.makeLogTag(getClass());

    protected void setSubClassName(Class<?> cls) {
        subClassName = LogUtils.makeLogTag(cls);
    }

    private void logLifecycle(String event) {
        if (DebugConfigs.DEBUG_SERVICE_LIFECYCLE) {
            LOGD(subClassName, event);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logLifecycle("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is concatenated, so a null intent logs as "null"; super's return value is
        // handed back unchanged.
        logLifecycle("onStartCommand: " + intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        logLifecycle("onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logLifecycle("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy");
    }
}
