/*
 * Declares realmGet$ and realmSet$ pairs for a music record: the text fields _id, name, image,
 * imageHD, artist, album, description and trackId, the int fields duration and index, and a long
 * timestamp.
 */
package io.realm;

public interface RealmableMusicRealmProxyInterface {
    public String realmGet$_id();
    public void realmSet$_id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$imageHD();
    public void realmSet$imageHD(String value);
    public String realmGet$artist();
    public void realmSet$artist(String value);
    public String realmGet$album();
    public void realmSet$album(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$trackId();
    public void realmSet$trackId(String value);
    /**
     * Duration is an int here, while the video interface declares duration as a String.
     */
    public int realmGet$duration();
    public void realmSet$duration(int value);
    public int realmGet$index();
    public void realmSet$index(int value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
}
