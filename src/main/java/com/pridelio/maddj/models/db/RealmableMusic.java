/*
 * Holds one queued Spotify track as a Realm record and exposes its queue position through
 * Indexable. getIndex/setIndex and getIndexValue/setIndexValue read and write the same index
 * field, so code working through either sees one value. Public accessors go through the
 * realmGet$/realmSet$ pairs so they work on both unmanaged and managed objects.
 */
package com.pridelio.maddj.models.db;

import io.realm.RealmableMusicRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * A Spotify track in the music queue, ordered by index.
 */
public class RealmableMusic extends RealmObject implements RealmableMusicRealmProxyInterface, Indexable {

    /**
     * The primary key is made by createId rather than taken from the Spotify id, so the same track
     * can sit in the queue more than once, while trackId keeps the Spotify id.
     */
    @PrimaryKey
    private String _id;

    private String name;

    private String image;

    private String imageHD;

    private String artist;

    private String album;

    private String description;

    private String trackId;

    /**
     * Kept as an int, unlike RealmableVideo's string duration, and stored exactly as the caller
     * passes it.
     */
    private int duration;

    /**
     * The queue position defaults to 0, so an entry whose index was never set shares position 0
     * with any other unset entry.
     */
    private int index;

    private long timestamp;

    /**
     * The stored id is built from the Spotify track id and a part of its own, so a track queued
     * twice stands twice.
     */
    public static String createId(String trackId) {
        // For trackId "abc" this gives "abc_" plus the 36-character UUID text, 40 characters in
        // all; a null trackId yields "null_" plus the UUID.
        return trackId + "_" + UUID.randomUUID();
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

    public String getArtist() {
        return realmGet$artist();
    }

    public void setArtist(String artist) {
        realmSet$artist(artist);
    }

    public String getAlbum() {
        return realmGet$album();
    }

    public void setAlbum(String album) {
        realmSet$album(album);
    }

    /**
     * description has a setter but no public getter, so it is read back only through
     * realmGet$description.
     */
    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getTrackId() {
        return realmGet$trackId();
    }

    public void setTrackId(String trackId) {
        realmSet$trackId(trackId);
    }

    public int getDuration() {
        return realmGet$duration();
    }

    public void setDuration(int duration) {
        realmSet$duration(duration);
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
        // Reads the same field as getIndex, so Indexable code and direct callers never disagree.
        return realmGet$index();
    }

    @Override
    public void setIndexValue(int index) {
        realmSet$index(index);
    }

    @Override
    public String getDBId() {
        // Returns the stored _id, not trackId, so Indexable code addresses this exact queue entry
        // rather than every copy of the track.
        return realmGet$_id();
    }

    /**
     * On a managed object Realm's proxy overrides these realmGet$/realmSet$ bodies, so the plain
     * field access below serves only unmanaged copies.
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
    public String realmGet$artist() {
        return artist;
    }

    @Override
    public void realmSet$artist(String value) {
        this.artist = value;
    }

    @Override
    public String realmGet$album() {
        return album;
    }

    @Override
    public void realmSet$album(String value) {
        this.album = value;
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
    public String realmGet$trackId() {
        return trackId;
    }

    @Override
    public void realmSet$trackId(String value) {
        this.trackId = value;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$duration(int value) {
        this.duration = value;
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
