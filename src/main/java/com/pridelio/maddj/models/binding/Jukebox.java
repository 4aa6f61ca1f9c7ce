/*
 * Describes one jukebox's settings: which provider plays its media, its queue mode, its PIN and
 * identification rules, and its display details. It is a data-binding observable, and each setter
 * assigns its field, then notifies the matching BR property. Some getters normalise what is
 * stored. Title, email and image URL read as empty strings when null or empty, and the PIN reads
 * as "0000". Description and the primitive fields are returned exactly as stored.
 */
package com.pridelio.maddj.models.binding;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.text.TextUtils;

import com.pridelio.maddj.BR;

/**
 * POJO Domain entity POJO used to store information about a jukebox
 */
public class Jukebox extends BaseObservable {

    /**
     * BluetoothDeviceBroadcast switches on these provider codes and only logs any other value.
     */
    public static final int PROVIDER_YOUTUBE = 0;
    public static final int PROVIDER_SPOTIFY = 1;

    /**
     * setQueueMode does not check its argument against these values, so any int is kept.
     */
    public static final int QUEUE_MODE_STANDARD = 0;
    public static final int QUEUE_MODE_PLAY_NEXT = 1;
    public static final int QUEUE_MODE_INSTANT_PLAY = 2;

    /**
     * Left unset, this is 0, which equals PROVIDER_YOUTUBE.
     */
    private int provider;
    private String title = "My Jukebox";
    private String description = "";
    private String email = "";
    private String imageUrl = "";
    private String pin = "0000";
    private boolean requirePin;
    private long timestamp;
    private int queueMode;
    private boolean requireIdentification;
    private boolean allowMediaControl;


    public Jukebox() {}

    @Bindable
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        notifyPropertyChanged(BR.timestamp);
    }

    @Bindable
    public boolean isAllowMediaControl() {
        return allowMediaControl;
    }

    public void setAllowMediaControl(boolean allowMediaControl) {
        this.allowMediaControl = allowMediaControl;
        notifyPropertyChanged(BR.allowMediaControl);
    }

    @Bindable
    public String getTitle() {
        // The "My Jukebox" default shows only until setTitle receives null or empty text. After
        // that, this returns "" rather than the default.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(BR.title);
    }

    @Bindable
    public String getEmail() {
        return TextUtils.isEmpty(email) ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
        notifyPropertyChanged(BR.email);
    }

    @Bindable
    public String getImageUrl() {
        return TextUtils.isEmpty(imageUrl) ? "" : imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        notifyPropertyChanged(BR.imageUrl);
    }

    @Bindable
    public String getDescription() {
        // Unlike the other text getters, this returns null if setDescription was given null.
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        notifyPropertyChanged(BR.description);
    }

    /**
     * A null or empty pin reads as "0000", the value the field starts with.
     */
    @Bindable
    public String getPin() {
        return TextUtils.isEmpty(pin) ? "0000" : pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
        notifyPropertyChanged(BR.pin);
    }

    @Bindable
    public boolean isRequirePin() {
        return requirePin;
    }

    public void setRequirePin(boolean requirePin) {
        this.requirePin = requirePin;
        notifyPropertyChanged(BR.requirePin);
    }

    @Bindable
    public int getQueueMode() {
        return queueMode;
    }

    public void setQueueMode(int queueMode) {
        this.queueMode = queueMode;
        notifyPropertyChanged(BR.queueMode);
    }

    @Bindable
    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
        notifyPropertyChanged(BR.provider);
    }

    @Bindable
    public boolean isRequireIdentification() {
        return requireIdentification;
    }

    public void setRequireIdentification(boolean requireIdentification) {
        this.requireIdentification = requireIdentification;
        notifyPropertyChanged(BR.requireIdentification);
    }
}
