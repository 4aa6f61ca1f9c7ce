package com.pridelio.maddj.models.neaby;

/**
 * A guest's request to a jukebox. action is "ACTION_PLAY_MEDIA" with the media id in id, or a
 * media-control action. name, email and image describe the sender, jukeboxId is the email of the
 * jukebox asked and pin the sender's PIN.
 */
public class RequestMessage {

    private String action;

    private String content;

    private String name;

    private int provider;

    private String email;

    private String id;

    private String pin;

    private String jukeboxId;

    private long timestamp;

    private String image;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getJukeboxId() {
        return jukeboxId;
    }

    public void setJukeboxId(String jukeboxId) {
        this.jukeboxId = jukeboxId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
