/*
 * Adds debug logging to the lifecycle of any support Fragment that extends it, from onAttach
 * through onDetach, including the view-level onViewCreated and onDestroyView. Every override calls
 * the superclass step before handing its event name to logLifecycle. logLifecycle reads the debug
 * flag on each call and logs under subClassName, so events appear in the order the framework runs
 * the callbacks.
 */
package com.pridelio.maddj;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pridelio.maddj.util.LogUtils;

import static com.pridelio.maddj.util.LogUtils.LOGD;

/**
 * Logs the fragment lifecycle under the subclass's tag when DebugConfigs.DEBUG_FRAGMENT_LIFECYCLE
 * is on. Subclasses call setSubClassName from their constructor.
 */
public abstract class LoggingSupportFragment extends Fragment {

    /**
     * Starts from the runtime class, since getClass() in a field initialiser already sees the
     * subclass; setSubClassName only replaces this tag.
     */
    protected String subClassName = LogUtils.makeLogTag(getClass());

    protected void setSubClassName(Class<?> cls) {
        subClassName = LogUtils.makeLogTag(cls);
    }

    /**
     * This is the only gate for every callback, so the one flag turns all the events on or off
     * together.
     */
    private void logLifecycle(String event) {
        if (DebugConfigs.DEBUG_FRAGMENT_LIFECYCLE) {
            LOGD(subClassName, event);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The superclass runs first, so a step that throws is never logged.
        super.onAttach(context);
        logLifecycle("onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logLifecycle("onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        logLifecycle("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        logLifecycle("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        logLifecycle("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        logLifecycle("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logLifecycle("onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logLifecycle("onDetach");
    }
}
