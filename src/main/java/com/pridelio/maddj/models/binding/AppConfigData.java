/*
 * Holds app-level flags and the favourite jukebox value as a data-binding observable. Each setter
 * stores its value, then notifies the matching BR property so bound views refresh. The fields are
 * also public, and writing them directly skips that notification. The one-argument constructor
 * sets only mode, leaving the other flags false and the favourite jukebox null.
 */
package com.pridelio.maddj.models.binding;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.pridelio.maddj.BR;

/**
 * POJO Domain entity POJO used to store App level config information
 */
public class AppConfigData extends BaseObservable {
    public String appUserFavJukebox;
    public boolean appShownSignup;
    public boolean appShownTutorial;
    public boolean mode;
    public boolean firstLaunch;

    public AppConfigData() {}

    public AppConfigData(boolean mode) {
        this.mode = mode;
    }

    @Bindable
    public String getAppUserFavJukebox() {
        return appUserFavJukebox;
    }

    public void setAppUserFavJukebox(String appUserFavJukebox) {
        this.appUserFavJukebox = appUserFavJukebox;
        // The notification follows the assignment, so observers reading the getter see the new
        // value.
        notifyPropertyChanged(BR.appUserFavJukebox);
    }

    @Bindable
    public boolean isAppShownSignup() {
        return appShownSignup;
    }

    public void setAppShownSignup(boolean appShownSignup) {
        this.appShownSignup = appShownSignup;
        notifyPropertyChanged(BR.appShownSignup);
    }

    @Bindable
    public boolean isMode() {
        return mode;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
        notifyPropertyChanged(BR.mode);
    }

    @Bindable
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
        notifyPropertyChanged(BR.firstLaunch);
    }

    @Bindable
    public boolean isAppShownTutorial() {
        return appShownTutorial;
    }

    public void setAppShownTutorial(boolean appShownTutorial) {
        this.appShownTutorial = appShownTutorial;
        notifyPropertyChanged(BR.appShownTutorial);
    }
}
