/*
 * Holds one guest request as a Realm record until the host acts on it. The record names its media
 * through mediaId and provider, carries text in content and extraContent and an action string, and
 * stores who sent it. The class reads none of these values itself and leaves their meaning to its
 * callers. Public accessors go through the realmGet$/realmSet$ pairs so they work whether or not
 * Realm manages the object.
 */
package com.pridelio.maddj.models.db;

import io.realm.RealmablePendingRequestRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * A guest's request waiting for the host, keyed by an id built from the sender's email.
 */
public class RealmablePendingRequest extends RealmObject implements RealmablePendingRequestRealmProxyInterface {

    /**
     * The primary key comes from createId, so two requests from one sender do not collide.
     */
    @PrimaryKey
    private String _id;

    private String pin;

    private String mediaId;

    /**
     * An int code, 0 when unset.
     */
    private int provider;

    private String content;

    /**
     * Stored apart from _id, so the sender can be read without splitting the id.
     */
    private String senderEmail;

    private String senderName;

    private String senderImage;

    private String extraContent;

    private long timestamp;

    /**
     * A free string that callers compare; the class sets no allowed values.
     */
    private String action;

    /**
     * The stored id is built from the sender's email and a part of its own, so a sender may have
     * several requests waiting.
     */
    public static String createId(String senderEmail) {
        return senderEmail + "_" + UUID.randomUUID();
    }

    public String get_id() {
        return realmGet$_id();
    }

    public void set_id(String id) {
        realmSet$_id(id);
    }

    /**
     * The pin, sender email, sender name and timestamp have setters but no public getter, so they
     * are read back only through their realmGet$ methods.
     */
    public void setPin(String pin) {
        realmSet$pin(pin);
    }

    public String getMediaId() {
        return realmGet$mediaId();
    }

    public void setMediaId(String mediaId) {
        realmSet$mediaId(mediaId);
    }

    public int getProvider() {
        return realmGet$provider();
    }

    public void setProvider(int provider) {
        realmSet$provider(provider);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public void setSenderEmail(String senderEmail) {
        realmSet$senderEmail(senderEmail);
    }

    public void setSenderName(String senderName) {
        realmSet$senderName(senderName);
    }

    public String getSenderImage() {
        return realmGet$senderImage();
    }

    public void setSenderImage(String senderImage) {
        realmSet$senderImage(senderImage);
    }

    public String getExtraContent() {
        return realmGet$extraContent();
    }

    public void setExtraContent(String extraContent) {
        realmSet$extraContent(extraContent);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getAction() {
        return realmGet$action();
    }

    public void setAction(String action) {
        realmSet$action(action);
    }

    /**
     * Realm's proxy subclass overrides these bodies once the object is managed, so the plain field
     * reads and writes below apply only to unmanaged copies.
     */
    @Override
    public String realmGet$_id() {
        return _id;
    }

    @Override
    public void realmSet$_id(String value) {
        this._id = value;
    }

    @Override
    public String realmGet$pin() {
        return pin;
    }

    @Override
    public void realmSet$pin(String value) {
        this.pin = value;
    }

    @Override
    public String realmGet$mediaId() {
        return mediaId;
    }

    @Override
    public void realmSet$mediaId(String value) {
        this.mediaId = value;
    }

    @Override
    public int realmGet$provider() {
        return provider;
    }

    @Override
    public void realmSet$provider(int value) {
        this.provider = value;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public void realmSet$content(String value) {
        this.content = value;
    }

    @Override
    public String realmGet$senderEmail() {
        return senderEmail;
    }

    @Override
    public void realmSet$senderEmail(String value) {
        this.senderEmail = value;
    }

    @Override
    public String realmGet$senderName() {
        return senderName;
    }

    @Override
    public void realmSet$senderName(String value) {
        this.senderName = value;
    }

    @Override
    public String realmGet$senderImage() {
        return senderImage;
    }

    @Override
    public void realmSet$senderImage(String value) {
        this.senderImage = value;
    }

    @Override
    public String realmGet$extraContent() {
        return extraContent;
    }

    @Override
    public void realmSet$extraContent(String value) {
        this.extraContent = value;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long value) {
        this.timestamp = value;
    }

    @Override
    public String realmGet$action() {
        return action;
    }

    @Override
    public void realmSet$action(String value) {
        this.action = value;
    }
}
