package com.spotify.sdk.android.authentication;

/**
 * Stand-in for the Spotify Android SDK's AuthenticationResponse: the answer of the stand-in login
 * screen (LoginActivity), read back by AuthenticationClient.getResponse.
 */
public class AuthenticationResponse {

    public enum Type {
        TOKEN,
        CODE,
        ERROR,
        EMPTY,
        UNKNOWN
    }

    private final Type type;
    private final String code;
    private final String accessToken;
    private final String state;
    private final String error;
    private final int expiresIn;

    AuthenticationResponse(Type type, String code, String accessToken, String state, String error, int expiresIn) {
        this.type = type;
        this.code = code;
        this.accessToken = accessToken;
        this.state = state;
        this.error = error;
        this.expiresIn = expiresIn;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getState() {
        return state;
    }

    public String getError() {
        return error;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
