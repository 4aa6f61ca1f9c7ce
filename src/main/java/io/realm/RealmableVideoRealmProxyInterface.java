/*
 * Declares realmGet$ and realmSet$ pairs for a video record: the text fields _id, name, image,
 * imageHD, channel, description, duration and videoId, an int index and a long timestamp.
 */
package io.realm;

public interface RealmableVideoRealmProxyInterface {
    public String realmGet$_id();
    public void realmSet$_id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$imageHD();
    public void realmSet$imageHD(String value);
    public String realmGet$channel();
    public void realmSet$channel(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    /**
     * Duration is held as a String here, unlike the int duration in the music interface.
     */
    public String realmGet$duration();
    public void realmSet$duration(String value);
    public String realmGet$videoId();
    public void realmSet$videoId(String value);
    public int realmGet$index();
    public void realmSet$index(int value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
}
