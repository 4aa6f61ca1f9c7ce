/*
 * Holds one jukebox's settings as a Realm record. Each public getter and setter goes through the
 * realmGet$/realmSet$ pair for its field instead of the field itself. On an unmanaged instance
 * those pairs just read and write the field. On a managed one, Realm's generated proxy overrides
 * them to reach the database, so the same accessors work in both states.
 */
package com.pridelio.maddj.models.db;

import io.realm.RealmableJukeboxRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A jukebox found nearby, keyed by its owner's email (requests carry it as jukeboxId).
 */
public class RealmableJukebox extends RealmObject implements RealmableJukeboxRealmProxyInterface {

    /**
     * This is the primary key, so no two stored jukeboxes share an email and a lookup by email
     * finds a single record.
     */
    @PrimaryKey
    private String email;

    private String pin;

    private String name;

    private String description;

    private String imageUrl;

    /**
     * queueMode and provider are plain int codes whose meaning is set outside this class, and 0 is
     * what an unset jukebox holds.
     */
    private int queueMode;

    private int provider;

    /**
     * The three flags default to false, so a fresh jukebox requires no identification or pin and
     * allows no media control until they are set.
     */
    private boolean requireIdentification;

    private boolean allowMediaControl;

    private boolean requirePin;

    /**
     * Only setTimestamp writes it, and the class gives no public getter, so it is read back
     * through realmGet$timestamp.
     */
    private long timestamp;

    /** A jukebox with no settings made yet: the fields hold their defaults. */
    public static RealmableJukebox getDefaultInstance() {
        // Returns a new unmanaged object that is not in Realm until copied in; its strings are
        // null, its ints 0 and its booleans false.
        return new RealmableJukebox();
    }

    /**
     * Reads through realmGet$email rather than the field, because on a managed object Realm does
     * not fill the field itself.
     */
    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    /**
     * The pin can be written here, but the class has no public getter for it, so it is read back
     * only through realmGet$pin.
     */
    public void setPin(String pin) {
        realmSet$pin(pin);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
    }

    public int getQueueMode() {
        return realmGet$queueMode();
    }

    public void setQueueMode(int queueMode) {
        realmSet$queueMode(queueMode);
    }

    public int getProvider() {
        return realmGet$provider();
    }

    public void setProvider(int provider) {
        realmSet$provider(provider);
    }

    public boolean isRequireIdentification() {
        return realmGet$requireIdentification();
    }

    public void setRequireIdentification(boolean requireIdentification) {
        realmSet$requireIdentification(requireIdentification);
    }

    public boolean isAllowMediaControl() {
        return realmGet$allowMediaControl();
    }

    public void setAllowMediaControl(boolean allowMediaControl) {
        realmSet$allowMediaControl(allowMediaControl);
    }

    public boolean isRequirePin() {
        return realmGet$requirePin();
    }

    public void setRequirePin(boolean requirePin) {
        realmSet$requirePin(requirePin);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * Realm's proxy subclass overrides this and every other realmGet$/realmSet$ method once the
     * object is managed, so these field bodies act only on unmanaged copies.
     */
    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String value) {
        this.email = value;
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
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
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public void realmSet$imageUrl(String value) {
        this.imageUrl = value;
    }

    @Override
    public int realmGet$queueMode() {
        return queueMode;
    }

    @Override
    public void realmSet$queueMode(int value) {
        this.queueMode = value;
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
    public boolean realmGet$requireIdentification() {
        return requireIdentification;
    }

    @Override
    public void realmSet$requireIdentification(boolean value) {
        this.requireIdentification = value;
    }

    @Override
    public boolean realmGet$allowMediaControl() {
        return allowMediaControl;
    }

    @Override
    public void realmSet$allowMediaControl(boolean value) {
        this.allowMediaControl = value;
    }

    @Override
    public boolean realmGet$requirePin() {
        return requirePin;
    }

    @Override
    public void realmSet$requirePin(boolean value) {
        this.requirePin = value;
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
