// Replacement, for this machine, of the Spotify Web API (/v1), the Spotify accounts service
// (/api/token) and Echo Nest (/api/v4/playlist/static), as SpotifyApiHelper calls them. Part of
// WebApiServer.
package com.pridelio.maddj.webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers three HTTP services from one in-memory catalog JSON: accounts issues access and refresh
 * tokens, web serves search, tracks, the signed-in profile and playlists, and echoNest builds song
 * radio from the same tracks. The constructor indexes users, artists, albums and tracks by id and
 * loads the catalog playlists; createPlaylist and addTracks later change that playlist list in
 * place. Access tokens from accounts are what authorize checks, so a client must obtain one before
 * the /v1/me and playlist routes. Each handler answers through request.send and returns right
 * after sending an error, so exactly one answer goes out per request.
 */
class SpotifyApi {

    /**
     * Used both for expires_in in the token answer and, times 1000, for the expiry in epoch
     * milliseconds that authorize compares against the clock.
     */
    static final int TOKEN_LIFETIME_SECONDS = 3600;

    /**
     * oneTrack and severalTracks test ids against this before any lookup, so "abc" gets 400
     * "invalid id" while a well-formed 22-character id that is not in the catalog gets 404 or a
     * null entry.
     */
    private static final Pattern ID = Pattern.compile("[0-9A-Za-z]{22}");
    /**
     * Used with matches(), which needs the whole path, and [^/]+ cannot cross a slash, so a
     * .../playlists/x/tracks path never matches this one.
     */
    private static final Pattern USER_PLAYLISTS = Pattern.compile("/v1/users/([^/]+)/playlists");
    private static final Pattern PLAYLIST_TRACKS =
            Pattern.compile("/v1/users/([^/]+)/playlists/([^/]+)/tracks");
    /**
     * Every album gets one square image per size here, with URL base/image/<albumId>/<size>.
     */
    private static final int[] IMAGE_SIZES = {640, 300, 64};

    /**
     * Linked maps keep catalog order, which is the order search results and radio ranks come out
     * in.
     */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> artists = new LinkedHashMap<>();
    private final Map<String, JsonObject> albums = new LinkedHashMap<>();
    private final Map<String, JsonObject> tracks = new LinkedHashMap<>();
    /** The signed-in user's library, newest first: the catalog's playlists, then created ones on top. */
    private final List<Playlist> playlists = new ArrayList<>();
    /** The user every authorization code stands for: the catalog's first user. */
    private final String signedInUser;

    /**
     * Any non-empty code is accepted once; a second exchange of the same code gets invalid_grant.
     */
    private final Set<String> usedCodes = new HashSet<>();
    /**
     * Entries are never removed; an expired token stays here and authorize rejects it by its time.
     */
    private final Map<String, Token> accessTokens = new HashMap<>();
    /**
     * Refresh tokens never expire, and each refresh adds a new access token while earlier ones
     * stay valid until their own expiry.
     */
    private final Map<String, String> refreshTokens = new HashMap<>();

    /**
     * Binds an access token to its user and its expiry in epoch milliseconds.
     */
    private static final class Token {
        final String user;
        final long expiresAt;

        Token(String user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * trackIds and addedAt are parallel lists: index i of each describes the same entry, so both
     * must always grow together.
     */
    private static final class Playlist {
        String id;
        String name;
        String owner;
        boolean isPublic;
        String snapshot = WebApiServer.randomId(32);
        final List<String> trackIds = new ArrayList<>();
        final List<String> addedAt = new ArrayList<>();
    }

    /**
     * The catalog must hold the arrays users, artists, albums, tracks and playlists; catalog
     * playlists keep their order and every track in them gets the same fixed added_at time.
     */
    SpotifyApi(JsonObject catalog) {
        index(catalog.getAsJsonArray("users"), users);
        index(catalog.getAsJsonArray("artists"), artists);
        index(catalog.getAsJsonArray("albums"), albums);
        index(catalog.getAsJsonArray("tracks"), tracks);
        // The first user in catalog order; an empty users array makes next() throw
        // NoSuchElementException.
        signedInUser = users.keySet().iterator().next();
        for (JsonElement element : catalog.getAsJsonArray("playlists")) {
            JsonObject json = element.getAsJsonObject();
            Playlist playlist = new Playlist();
            playlist.id = json.get("id").getAsString();
            playlist.name = json.get("name").getAsString();
            playlist.owner = json.get("owner").getAsString();
            playlist.isPublic = json.get("public").getAsBoolean();
            for (JsonElement trackId : json.getAsJsonArray("tracks")) {
                playlist.trackIds.add(trackId.getAsString());
                playlist.addedAt.add("2016-06-01T12:00:00Z");
            }
            playlists.add(playlist);
        }
    }

    /**
     * A duplicate id replaces the earlier object but keeps the first one's position, since
     * LinkedHashMap keeps insertion order when a key is re-inserted.
     */
    private static void index(JsonArray array, Map<String, JsonObject> map) {
        for (JsonElement element : array) {
            map.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
    }

    //region Accounts
    void accounts(WebApiServer.Request request) throws IOException {
        // Checks run in a fixed order: path, method, client id, client secret, then grant type, so
        // a request missing both the client id and grant_type gets invalid_client.
        if (!request.path.equals("/api/token")) {
            request.send(404, oauthError("invalid_request", "Not found"));
            return;
        }
        if (!request.method.equals("POST")) {
            request.send(405, oauthError("invalid_request", "Method not allowed"));
            return;
        }
        Map<String, List<String>> form = request.form();
        String grantType = first(form, "grant_type");
        // Client id and secret only have to be non-empty; their values are not compared with
        // anything.
        if (isEmpty(first(form, "client_id"))) {
            request.send(400, oauthError("invalid_client", "Invalid client"));
            return;
        }
        if (isEmpty(first(form, "client_secret"))) {
            request.send(400, oauthError("invalid_client", "Invalid client secret"));
            return;
        }
        if ("authorization_code".equals(grantType)) {
            String code = first(form, "code");
            // A missing code, an empty one or one already exchanged all give the same
            // invalid_grant answer.
            if (isEmpty(code) || usedCodes.contains(code)) {
                request.send(400, oauthError("invalid_grant", "Invalid authorization code"));
                return;
            }
            if (isEmpty(first(form, "redirect_uri"))) {
                request.send(400, oauthError("invalid_grant", "Invalid redirect URI"));
                return;
            }
            // The code is marked used only after the redirect_uri check, so a request rejected for
            // that reason can still be retried with the same code.
            usedCodes.add(code);
            String refreshToken = "AQ" + WebApiServer.randomId(62);
            // Every authorization code stands for signedInUser, whatever the form says.
            refreshTokens.put(refreshToken, signedInUser);
            JsonObject answer = newAccessToken(signedInUser);
            answer.addProperty("refresh_token", refreshToken);
            request.send(200, answer);
        } else if ("refresh_token".equals(grantType)) {
            // A missing refresh_token field makes first give null, and HashMap.get(null) finds
            // nothing, so it falls to invalid_grant.
            String user = refreshTokens.get(first(form, "refresh_token"));
            if (user == null) {
                request.send(400, oauthError("invalid_grant", "Invalid refresh token"));
                return;
            }
            request.send(200, newAccessToken(user));
        } else {
            request.send(400, oauthError("unsupported_grant_type",
                    "grant_type must be client_credentials, authorization_code or refresh_token"));
        }
    }

    /**
     * Registers a new "BQ" token valid for TOKEN_LIFETIME_SECONDS and returns the token answer
     * body, without a refresh_token; the authorization-code branch adds one.
     */
    private JsonObject newAccessToken(String user) {
        String accessToken = "BQ" + WebApiServer.randomId(62);
        accessTokens.put(accessToken,
                new Token(user, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000L));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("scope", "");
        answer.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        return answer;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return json;
    }
    //endregion

    //region Web API
    void web(WebApiServer.Request request) throws IOException {
        String path = request.path;
        // Both matchers are built for every path, but matches() only runs when the earlier
        // conditions fail.
        Matcher userPlaylists = USER_PLAYLISTS.matcher(path);
        Matcher playlistTracks = PLAYLIST_TRACKS.matcher(path);
        boolean get = request.method.equals("GET");
        boolean post = request.method.equals("POST");
        // Search and track lookups call no authorize, so they answer without a token; the /v1/me
        // and playlist routes require one.
        if (path.equals("/v1/search") && get) {
            search(request);
        } else if (path.equals("/v1/tracks") && get) {
            severalTracks(request);
        } else if (path.startsWith("/v1/tracks/") && get) {
            oneTrack(request, path.substring("/v1/tracks/".length()));
        } else if (path.equals("/v1/me") && get) {
            String user = authorize(request);
            if (user != null) {
                request.send(200, user(request.base(), user, true));
            }
        } else if (path.equals("/v1/me/playlists") && get) {
            myPlaylists(request);
        } else if (userPlaylists.matches() && post) {
            createPlaylist(request, userPlaylists.group(1));
        } else if (playlistTracks.matches() && get) {
            playlistTracks(request, playlistTracks.group(1), playlistTracks.group(2));
        } else if (playlistTracks.matches() && post) {
            addTracks(request, playlistTracks.group(1), playlistTracks.group(2));
        } else {
            request.send(404, webError(404, "Service not found"));
        }
    }

    /** The user of the request's bearer token; answers 401 and gives null when there is none. */
    private String authorize(WebApiServer.Request request) throws IOException {
        // Token checks in order: no bearer, unknown token, then expiry; a token stays valid while
        // expiresAt is not earlier than the current time.
        String bearer = request.bearer();
        Token token = bearer == null ? null : accessTokens.get(bearer);
        if (bearer == null) {
            request.send(401, webError(401, "No token provided"));
        } else if (token == null) {
            request.send(401, webError(401, "Invalid access token"));
        } else if (token.expiresAt < System.currentTimeMillis()) {
            request.send(401, webError(401, "The access token expired"));
        } else {
            return token.user;
        }
        return null;
    }

    private void search(WebApiServer.Request request) throws IOException {
        String q = request.param("q");
        if (isEmpty(q)) {
            request.send(400, webError(400, "No search query"));
            return;
        }
        // The type must be exactly "track"; a missing type and any other value get different
        // messages.
        if (!"track".equals(request.param("type"))) {
            request.send(400, webError(400, request.param("type") == null
                    ? "Missing parameter type" : "Bad search type field " + request.param("type")));
            return;
        }
        int[] page = page(request, 20, 50);
        if (page == null) {
            return;
        }
        // Example: q "  Blue Moon" splits to "", "blue", "moon"; the empty word is contained in
        // every text, so only "blue" and "moon" filter.
        String[] words = q.toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject track : tracks.values()) {
            StringBuilder text = new StringBuilder(track.get("name").getAsString());
            // The text searched is track name, album name and every artist name, lower-cased, so
            // "moon river" matches a track named Moon on an album called River Songs.
            text.append(' ').append(albums.get(track.get("album").getAsString()).get("name").getAsString());
            for (JsonElement artistId : track.getAsJsonArray("artists")) {
                text.append(' ').append(artists.get(artistId.getAsString()).get("name").getAsString());
            }
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= haystack.contains(word);
            }
            if (all) {
                found.add(track(request.base(), track, null));
            }
        }
        // The href already has a query, so paging joins offset and limit with "&".
        String href = request.base() + "/v1/search?query=" + WebApiServer.encode(q) + "&type=track";
        JsonObject answer = new JsonObject();
        answer.add("tracks", paging(href, found, page[0], page[1]));
        request.send(200, answer);
    }

    private void oneTrack(WebApiServer.Request request, String id) throws IOException {
        String market = request.param("market");
        // Market is checked before the id, so a bad market and a bad id together report the
        // market.
        if (market != null && !validMarket(market)) {
            request.send(400, webError(400, "Invalid market code"));
        } else if (!ID.matcher(id).matches()) {
            request.send(400, webError(400, "invalid id"));
        } else if (!tracks.containsKey(id)) {
            request.send(404, webError(404, "non existing id"));
        } else {
            request.send(200, track(request.base(), tracks.get(id), market));
        }
    }

    private void severalTracks(WebApiServer.Request request) throws IOException {
        String ids = request.param("ids");
        String market = request.param("market");
        if (isEmpty(ids)) {
            request.send(400, webError(400, "invalid id"));
            return;
        }
        if (market != null && !validMarket(market)) {
            request.send(400, webError(400, "Invalid market code"));
            return;
        }
        // String.split drops trailing empty pieces, so "id1," is one id, but "id1,,id2" has an
        // empty middle piece that fails the id check.
        String[] list = ids.split(",");
        if (list.length > 50) {
            request.send(400, webError(400, "Too many ids requested"));
            return;
        }
        JsonArray items = new JsonArray();
        // One malformed id fails the whole request with 400, while well-formed ids not in the
        // catalog become null entries in their place, keeping the answer aligned with the request.
        for (String id : list) {
            if (!ID.matcher(id).matches()) {
                request.send(400, webError(400, "invalid id"));
                return;
            }
            items.add(tracks.containsKey(id) ? track(request.base(), tracks.get(id), market) : JsonNull.INSTANCE);
        }
        JsonObject answer = new JsonObject();
        answer.add("tracks", items);
        request.send(200, answer);
    }

    private void myPlaylists(WebApiServer.Request request) throws IOException {
        String user = authorize(request);
        if (user == null) {
            return;
        }
        int[] page = page(request, 20, 50);
        if (page == null) {
            return;
        }
        List<JsonElement> items = new ArrayList<>();
        // Only the catalog's first user signs in, and the library is theirs.
        for (Playlist playlist : playlists) {
            items.add(simplePlaylist(request.base(), playlist));
        }
        // The paging href names the token's user, not each playlist's owner.
        request.send(200, paging(request.base() + "/v1/users/" + user + "/playlists", items, page[0], page[1]));
    }

    private void createPlaylist(WebApiServer.Request request, String userId) throws IOException {
        String user = authorize(request);
        if (user == null) {
            return;
        }
        // The user id in the path must be the token's own user, else 403.
        if (!user.equals(userId)) {
            request.send(403, webError(403, "You cannot create a playlist for another user"));
            return;
        }
        JsonObject body = request.json();
        if (body == null || !body.has("name") || isEmpty(body.get("name").getAsString())) {
            request.send(400, webError(400, "Missing required field: name"));
            return;
        }
        Playlist playlist = new Playlist();
        playlist.id = WebApiServer.randomId(22);
        playlist.name = body.get("name").getAsString();
        playlist.owner = user;
        // public defaults to true when the body omits it.
        playlist.isPublic = !body.has("public") || body.get("public").getAsBoolean();
        // Inserted at index 0 so the library lists newest first.
        playlists.add(0, playlist);

        JsonObject answer = simplePlaylist(request.base(), playlist);
        answer.add("description", JsonNull.INSTANCE);
        answer.add("followers", followers());
        // A new playlist is empty, so this paging has no items and total 0.
        answer.add("tracks", paging(playlistHref(request.base(), playlist) + "/tracks",
                playlistItems(request.base(), playlist), 0, 100));
        request.send(201, answer);
    }

    private void playlistTracks(WebApiServer.Request request, String userId, String playlistId)
            throws IOException {
        String user = authorize(request);
        if (user == null) {
            return;
        }
        // The lookup needs both path parts to match; a private playlist of another user gets the
        // same 404 as a missing one.
        Playlist playlist = findPlaylist(userId, playlistId);
        if (playlist == null || (!playlist.isPublic && !playlist.owner.equals(user))) {
            request.send(404, webError(404, "Not found."));
            return;
        }
        // Playlist tracks default to and cap at 100 per page, unlike the 20 and 50 of the other
        // lists.
        int[] page = page(request, 100, 100);
        if (page != null) {
            request.send(200, paging(playlistHref(request.base(), playlist) + "/tracks",
                    playlistItems(request.base(), playlist), page[0], page[1]));
        }
    }

    private void addTracks(WebApiServer.Request request, String userId, String playlistId)
            throws IOException {
        String user = authorize(request);
        if (user == null) {
            return;
        }
        Playlist playlist = findPlaylist(userId, playlistId);
        // Unlike playlistTracks, there is no visibility test here: another user's playlist reaches
        // the owner check and gets 403.
        if (playlist == null) {
            request.send(404, webError(404, "Not found."));
            return;
        }
        if (!playlist.owner.equals(user)) {
            request.send(403, webError(403, "You cannot add tracks to a playlist you don't own."));
            return;
        }
        // The uris come from the query string, comma-separated.
        String uris = request.param("uris");
        if (isEmpty(uris)) {
            request.send(400, webError(400, "No uris provided"));
            return;
        }
        String[] list = uris.split(",");
        if (list.length > 100) {
            request.send(400, webError(400, "You can add a maximum of 100 tracks per request."));
            return;
        }
        List<String> ids = new ArrayList<>();
        for (String uri : list) {
            // A uri without the spotify:track: prefix maps to the empty id, which is never a
            // catalog key, so it fails with 400.
            String id = uri.startsWith("spotify:track:") ? uri.substring("spotify:track:".length()) : "";
            if (!tracks.containsKey(id)) {
                request.send(400, webError(400, "Invalid track uri: " + uri));
                return;
            }
            ids.add(id);
        }
        // Every uri is validated before any is added, so one bad uri leaves the playlist
        // unchanged; all tracks of one request share a single timestamp.
        String now = now();
        for (String id : ids) {
            playlist.trackIds.add(id);
            playlist.addedAt.add(now);
        }
        // A new snapshot id marks each change to the playlist's contents.
        playlist.snapshot = WebApiServer.randomId(32);
        JsonObject answer = new JsonObject();
        answer.addProperty("snapshot_id", playlist.snapshot);
        request.send(201, answer);
    }

    private Playlist findPlaylist(String owner, String id) {
        for (Playlist playlist : playlists) {
            if (playlist.id.equals(id) && playlist.owner.equals(owner)) {
                return playlist;
            }
        }
        return null;
    }

    /** Offset and limit of the request, or null after answering 400 when one is out of range. */
    private static int[] page(WebApiServer.Request request, int defaultLimit, int maxLimit)
            throws IOException {
        try {
            // A non-number in either parameter throws NumberFormatException and gets the combined
            // message; examples: limit=0 or limit=60 with a maximum of 50 get "Invalid limit",
            // offset=-1 "Invalid offset".
            int offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
            int limit = request.param("limit") == null ? defaultLimit : Integer.parseInt(request.param("limit"));
            if (offset < 0) {
                request.send(400, webError(400, "Invalid offset"));
            } else if (limit < 1 || limit > maxLimit) {
                request.send(400, webError(400, "Invalid limit"));
            } else {
                return new int[]{offset, limit};
            }
        } catch (NumberFormatException e) {
            request.send(400, webError(400, "Invalid offset or limit"));
        }
        return null;
    }

    /**
     * Example: 45 items, offset 20, limit 20 gives items 20 to 39, next at offset 40 and previous
     * at offset 0; with offset 10 previous is clamped to 0 by Math.max. An offset past the end
     * gives no items but the real total.
     */
    private static JsonObject paging(String href, List<JsonElement> all, int offset, int limit) {
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            items.add(all.get(i));
        }
        // Hrefs that already have a query, as search's does, get "&" instead of a second "?".
        String separator = href.contains("?") ? "&" : "?";
        JsonObject paging = new JsonObject();
        paging.addProperty("href", href + separator + "offset=" + offset + "&limit=" + limit);
        paging.add("items", items);
        paging.addProperty("limit", limit);
        paging.addProperty("next", offset + limit < all.size()
                ? href + separator + "offset=" + (offset + limit) + "&limit=" + limit : null);
        paging.addProperty("offset", offset);
        paging.addProperty("previous", offset > 0
                ? href + separator + "offset=" + Math.max(0, offset - limit) + "&limit=" + limit : null);
        paging.addProperty("total", all.size());
        return paging;
    }

    /**
     * A full track object. With a market the answer says whether the track can be played there
     * (is_playable), as the real service does when it relinks tracks.
     */
    private JsonObject track(String base, JsonObject track, String market) {
        String id = track.get("id").getAsString();
        JsonObject album = albums.get(track.get("album").getAsString());
        String albumId = album.get("id").getAsString();

        JsonObject albumJson = new JsonObject();
        albumJson.addProperty("album_type", "album");
        JsonArray albumArtists = new JsonArray();
        // An album has a single artist in the catalog, looked up by its "artist" id, while the
        // track lists its own artists.
        albumArtists.add(artist(base, artists.get(album.get("artist").getAsString())));
        albumJson.add("artists", albumArtists);
        albumJson.add("external_urls", externalUrls("album", albumId));
        albumJson.addProperty("href", base + "/v1/albums/" + albumId);
        albumJson.addProperty("id", albumId);
        JsonArray images = new JsonArray();
        for (int size : IMAGE_SIZES) {
            JsonObject image = new JsonObject();
            image.addProperty("height", size);
            image.addProperty("url", base + "/image/" + albumId + "/" + size);
            image.addProperty("width", size);
            images.add(image);
        }
        albumJson.add("images", images);
        albumJson.addProperty("name", album.get("name").getAsString());
        albumJson.addProperty("release_date", album.get("release_date").getAsString());
        albumJson.addProperty("type", "album");
        albumJson.addProperty("uri", "spotify:album:" + albumId);

        JsonObject json = new JsonObject();
        json.add("album", albumJson);
        JsonArray trackArtists = new JsonArray();
        for (JsonElement artistId : track.getAsJsonArray("artists")) {
            trackArtists.add(artist(base, artists.get(artistId.getAsString())));
        }
        json.add("artists", trackArtists);
        json.addProperty("disc_number", 1);
        json.addProperty("duration_ms", track.get("duration_ms").getAsInt());
        json.addProperty("explicit", false);
        json.add("external_urls", externalUrls("track", id));
        json.addProperty("href", base + "/v1/tracks/" + id);
        json.addProperty("id", id);
        // is_playable appears only when a market was given; without one the field is left out, not
        // set to true.
        if (market != null) {
            json.addProperty("is_playable", playableIn(track, market));
        }
        json.addProperty("name", track.get("name").getAsString());
        json.add("preview_url", JsonNull.INSTANCE);
        json.addProperty("track_number", track.get("track_number").getAsInt());
        json.addProperty("type", "track");
        json.addProperty("uri", "spotify:track:" + id);
        return json;
    }

    /** A track without "markets" in the catalog plays everywhere. */
    private static boolean playableIn(JsonObject track, String market) {
        if (!track.has("markets")) {
            return true;
        }
        for (JsonElement allowed : track.getAsJsonArray("markets")) {
            // Markets are compared as exact strings, so only the listed upper-case codes count.
            if (allowed.getAsString().equals(market)) {
                return true;
            }
        }
        return false;
    }

    private static boolean validMarket(String market) {
        // Two upper-case letters or the literal from_token; "us" or "USA" is rejected.
        return market.matches("[A-Z]{2}") || market.equals("from_token");
    }

    private static JsonObject artist(String base, JsonObject artist) {
        String id = artist.get("id").getAsString();
        JsonObject json = new JsonObject();
        json.add("external_urls", externalUrls("artist", id));
        json.addProperty("href", base + "/v1/artists/" + id);
        json.addProperty("id", id);
        json.addProperty("name", artist.get("name").getAsString());
        json.addProperty("type", "artist");
        json.addProperty("uri", "spotify:artist:" + id);
        return json;
    }

    /**
     * privateFields adds country, email and a fixed premium product, as /v1/me returns; owner and
     * added_by objects leave them out.
     */
    private JsonObject user(String base, String id, boolean privateFields) {
        JsonObject user = users.get(id);
        JsonObject json = new JsonObject();
        if (privateFields) {
            json.addProperty("country", user.get("country").getAsString());
        }
        json.addProperty("display_name", user.get("display_name").getAsString());
        if (privateFields) {
            json.addProperty("email", user.get("email").getAsString());
        }
        json.add("external_urls", externalUrls("user", id));
        json.add("followers", followers());
        json.addProperty("href", base + "/v1/users/" + id);
        json.addProperty("id", id);
        json.add("images", new JsonArray());
        if (privateFields) {
            json.addProperty("product", "premium");
        }
        json.addProperty("type", "user");
        json.addProperty("uri", "spotify:user:" + id);
        return json;
    }

    private JsonObject simplePlaylist(String base, Playlist playlist) {
        JsonObject json = new JsonObject();
        json.addProperty("collaborative", false);
        // The type "user/<owner>/playlist" makes the external URL path
        // open.spotify.com/user/<owner>/playlist/<id>.
        json.add("external_urls", externalUrls("user/" + playlist.owner + "/playlist", playlist.id));
        json.addProperty("href", playlistHref(base, playlist));
        json.addProperty("id", playlist.id);
        // Like the real service, a playlist shows the cover of its first track, or none.
        JsonArray images = new JsonArray();
        if (!playlist.trackIds.isEmpty()) {
            // The cover is the image list of the first track's album, built by track.
            images = track(base, tracks.get(playlist.trackIds.get(0)), null)
                    .getAsJsonObject("album").getAsJsonArray("images");
        }
        json.add("images", images);
        json.addProperty("name", playlist.name);
        json.add("owner", user(base, playlist.owner, false));
        json.addProperty("public", playlist.isPublic);
        json.addProperty("snapshot_id", playlist.snapshot);
        JsonObject tracksRef = new JsonObject();
        tracksRef.addProperty("href", playlistHref(base, playlist) + "/tracks");
        tracksRef.addProperty("total", playlist.trackIds.size());
        json.add("tracks", tracksRef);
        json.addProperty("type", "playlist");
        json.addProperty("uri", "spotify:user:" + playlist.owner + ":playlist:" + playlist.id);
        return json;
    }

    /**
     * Pairs each track id with the added_at at the same index, so both lists must stay the same
     * length.
     */
    private List<JsonElement> playlistItems(String base, Playlist playlist) {
        List<JsonElement> items = new ArrayList<>();
        for (int i = 0; i < playlist.trackIds.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("added_at", playlist.addedAt.get(i));
            item.add("added_by", user(base, playlist.owner, false));
            item.addProperty("is_local", false);
            item.add("track", track(base, tracks.get(playlist.trackIds.get(i)), null));
            items.add(item);
        }
        return items;
    }

    private static String playlistHref(String base, Playlist playlist) {
        return base + "/v1/users/" + playlist.owner + "/playlists/" + playlist.id;
    }

    private static JsonObject externalUrls(String type, String id) {
        JsonObject urls = new JsonObject();
        urls.addProperty("spotify", "https://open.spotify.com/" + type + "/" + id);
        return urls;
    }

    private static JsonObject followers() {
        JsonObject followers = new JsonObject();
        followers.add("href", JsonNull.INSTANCE);
        followers.addProperty("total", 0);
        return followers;
    }

    /**
     * Web API errors are shaped as {"error": {"status", "message"}}, with the status repeated in
     * the body.
     */
    private static JsonObject webError(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", error);
        return json;
    }
    //endregion

    //region Echo Nest
    /**
     * Song radio: the songs of the seed's album, then of its artists, then of artists of the same
     * genre, then the rest of the catalog, without the seed, up to "results" (default 15, at most
     * 100). Songs carry their Spotify tracks when the buckets ask for "tracks" and "id:spotify".
     */
    void echoNest(WebApiServer.Request request) throws IOException {
        // Any other path or method gets Echo Nest code 5 with HTTP 404.
        if (!request.path.equals("/api/v4/playlist/static") || !request.method.equals("GET")) {
            request.send(404, echoNestError(5, "Unknown method"));
            return;
        }
        if (isEmpty(request.param("api_key"))) {
            request.send(403, echoNestError(1, "api_key - Missing or invalid API key"));
            return;
        }
        if (!"song-radio".equals(request.param("type"))) {
            request.send(400, echoNestError(5, "type - Invalid parameter: " + request.param("type")));
            return;
        }
        String songId = request.param("song_id");
        if (isEmpty(songId)) {
            request.send(400, echoNestError(4, "song_id - Missing parameter"));
            return;
        }
        String seedId = songId.startsWith("spotify:track:") ? songId.substring("spotify:track:".length()) : "";
        JsonObject seed = tracks.get(seedId);
        if (seed == null) {
            request.send(400, echoNestError(5, "The Identifier specified does not exist: " + songId));
            return;
        }
        int results;
        try {
            // A value that is not a number becomes -1 so it fails the range check below; results=0
            // passes and gives an empty song list.
            results = request.param("results") == null ? 15 : Integer.parseInt(request.param("results"));
        } catch (NumberFormatException e) {
            results = -1;
        }
        if (results < 0 || results > 100) {
            request.send(400, echoNestError(5, "results - Invalid parameter: must be between 0 and 100"));
            return;
        }
        // Both bucket values are required; "tracks" alone adds no tracks.
        boolean withTracks = request.params("bucket").contains("tracks")
                && request.params("bucket").contains("id:spotify");

        // Genre is taken from each seed artist, so a seed with two artists of different genres
        // widens rank 2 to both genres.
        Set<String> seedArtists = new HashSet<>();
        Set<String> seedGenres = new HashSet<>();
        for (JsonElement artistId : seed.getAsJsonArray("artists")) {
            seedArtists.add(artistId.getAsString());
            seedGenres.add(artists.get(artistId.getAsString()).get("genre").getAsString());
        }
        List<List<JsonObject>> ranks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ranks.add(new ArrayList<JsonObject>());
        }
        for (JsonObject track : tracks.values()) {
            // The seed is skipped by identity; it is the same object taken from the tracks map.
            if (track == seed) {
                continue;
            }
            boolean sameArtist = false;
            boolean sameGenre = false;
            for (JsonElement artistId : track.getAsJsonArray("artists")) {
                sameArtist |= seedArtists.contains(artistId.getAsString());
                sameGenre |= seedGenres.contains(artists.get(artistId.getAsString()).get("genre").getAsString());
            }
            // Example: a track on the seed's album is rank 0 even if its artists differ; otherwise
            // one shared artist gives rank 1, one shared genre rank 2, else rank 3. Album ids are
            // compared as JSON values with equals.
            int rank = track.get("album").equals(seed.get("album")) ? 0 : sameArtist ? 1 : sameGenre ? 2 : 3;
            ranks.get(rank).add(track);
        }
        JsonArray songs = new JsonArray();
        // Ranks are drained in order and catalog order holds inside each rank; the loops keep
        // going after results is reached but add nothing more.
        for (List<JsonObject> rank : ranks) {
            for (JsonObject track : rank) {
                if (songs.size() < results) {
                    songs.add(song(track, withTracks));
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("status", echoNestStatus(0, "Success"));
        response.add("songs", songs);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        request.send(200, answer);
    }

    private JsonObject song(JsonObject track, boolean withTracks) {
        String trackId = track.get("id").getAsString();
        // A song names only the track's first artist.
        JsonObject artist = artists.get(track.getAsJsonArray("artists").get(0).getAsString());
        JsonObject song = new JsonObject();
        song.addProperty("artist_id", echoNestId("AR", artist.get("id").getAsString()));
        song.addProperty("id", echoNestId("SO", trackId));
        song.addProperty("artist_name", artist.get("name").getAsString());
        song.addProperty("title", track.get("name").getAsString());
        if (withTracks) {
            JsonObject spotifyTrack = new JsonObject();
            spotifyTrack.addProperty("catalog", "spotify");
            spotifyTrack.addProperty("foreign_id", "spotify:track:" + trackId);
            spotifyTrack.addProperty("foreign_release_id", "spotify:album:" + track.get("album").getAsString());
            spotifyTrack.addProperty("id", echoNestId("TR", trackId));
            JsonArray songTracks = new JsonArray();
            songTracks.add(spotifyTrack);
            song.add("tracks", songTracks);
        }
        return song;
    }

    /** Echo Nest ids are two letters and 16 upper-case characters; here derived from the Spotify id. */
    private static String echoNestId(String prefix, String spotifyId) {
        // The high 64 bits of a name-based UUID of the id, as 16 upper-case hex digits with zero
        // padding; the same Spotify id always gives the same Echo Nest id.
        long bits = UUID.nameUUIDFromBytes(spotifyId.getBytes(WebApiServer.UTF_8)).getMostSignificantBits();
        return prefix + String.format(Locale.ROOT, "%016X", bits);
    }

    private static JsonObject echoNestStatus(int code, String message) {
        JsonObject status = new JsonObject();
        // Code 0 means success; the error codes 1, 4 and 5 come through echoNestError.
        status.addProperty("version", "4.2");
        status.addProperty("code", code);
        status.addProperty("message", message);
        return status;
    }

    private static JsonObject echoNestError(int code, String message) {
        JsonObject response = new JsonObject();
        response.add("status", echoNestStatus(code, message));
        JsonObject json = new JsonObject();
        json.add("response", response);
        return json;
    }
    //endregion

    private static String first(Map<String, List<String>> values, String name) {
        List<String> list = values.get(name);
        // Only the first value of a repeated form field is used; a missing field gives null.
        return list == null ? null : list.get(0);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static String now() {
        // A new formatter on every call, set to UTC, so the result is ISO 8601 to the second with
        // a literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
