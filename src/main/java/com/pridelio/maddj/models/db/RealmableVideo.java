/*
 * Holds one queued YouTube video as a Realm record and exposes its queue position through
 * Indexable. getIndex/setIndex and the Indexable index methods read and write the same field, and
 * getDBId returns the per-entry _id. Public accessors go through the realmGet$/realmSet$ pairs so
 * they work on unmanaged and managed objects alike.
 */
package com.pridelio.maddj.models.db;

import io.realm.RealmableVideoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * A YouTube video in the video queue, ordered by index.
 */
public class RealmableVideo extends RealmObject implements RealmableVideoRealmProxyInterface, Indexable {

    /**
     * The primary key comes from createId, and videoId keeps the bare YouTube id, so one video may
     * occupy several queue entries.
     */
    @PrimaryKey
    private String _id;

    private String name;

    private String image;

    private String imageHD;

    private String channel;

    private String description;

    /**
     * Held as a String, unlike RealmableMusic's int duration; the class stores it as given and
     * never parses it.
     */
    private String duration;

    private String videoId;

    /**
     * The queue position is 0 until set, the same as any other unset entry.
     */
    private int index;

    private long timestamp;

    /**
     * The stored id is built from the YouTube video id and a part of its own, so a video queued
     * twice stands twice.
     */
    public static String createId(String videoId) {
        // For videoId "xyz" this gives "xyz_" plus the 36-character UUID text, 40 characters in
        // all.
        return videoId + "_" + UUID.randomUUID();
    }

    public String get_id() {
        return realmGet$_id();
    }

    public void set_id(String id) {
        realmSet$_id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public String getImageHD() {
        return realmGet$imageHD();
    }

    public void setImageHD(String imageHD) {
        realmSet$imageHD(imageHD);
    }

    public String getChannel() {
        return realmGet$channel();
    }

    public void setChannel(String channel) {
        realmSet$channel(channel);
    }

    /**
     * description and duration have setters but no public getter, so they are read back only
     * through their realmGet$ methods.
     */
    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setDuration(String duration) {
        realmSet$duration(duration);
    }

    public String getVideoId() {
        return realmGet$videoId();
    }

    public void setVideoId(String videoId) {
        realmSet$videoId(videoId);
    }

    public int getIndex() {
        return realmGet$index();
    }

    public void setIndex(int index) {
        realmSet$index(index);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    @Override
    public int getIndexValue() {
        return realmGet$index();
    }

    @Override
    public void setIndexValue(int index) {
        realmSet$index(index);
    }

    /**
     * Returns _id rather than videoId, so Indexable code acts on this exact entry and not on every
     * copy of the video.
     */
    @Override
    public String getDBId() {
        return realmGet$_id();
    }

    /**
     * Realm's proxy overrides these bodies when the object is managed, so the direct field access
     * below serves only unmanaged copies.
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public void realmSet$image(String value) {
        this.image = value;
    }

    @Override
    public String realmGet$imageHD() {
        return imageHD;
    }

    @Override
    public void realmSet$imageHD(String value) {
        this.imageHD = value;
    }

    @Override
    public String realmGet$channel() {
        return channel;
    }

    @Override
    public void realmSet$channel(String value) {
        this.channel = value;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String value) {
        this.description = value;
    }

    @Override
    public String realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$duration(String value) {
        this.duration = value;
    }

    @Override
    public String realmGet$videoId() {
        return videoId;
    }

    @Override
    public void realmSet$videoId(String value) {
        this.videoId = value;
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public void realmSet$index(int value) {
        this.index = value;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long value) {
        this.timestamp = value;
    }
}
