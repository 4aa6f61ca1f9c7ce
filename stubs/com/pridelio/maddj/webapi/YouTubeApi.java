// Replacement, for this machine, of the YouTube Data API v3 (search, videos, playlists,
// playlistItems under /youtube/v3/), as YoutubeApiHelper calls it through
// google-api-services-youtube. Part of WebApiServer.
package com.pridelio.maddj.webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Answers YouTube Data API v3 calls from an in-memory catalog that is reloaded on each server
 * start, so playlists and items created by insert calls are lost on restart, unlike the real
 * service. handle routes each call by path and method. Each request method checks part,
 * credentials and paging before building its JSON, and refuse sends the error and throws Refused
 * to end the request.
 */
class YouTubeApi {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String[][] THUMBNAILS = {
            {"default", "default.jpg", "120", "90"},
            {"medium", "mqdefault.jpg", "320", "180"},
            {"high", "hqdefault.jpg", "480", "360"}};

    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, String> channelIds = new LinkedHashMap<>();
    /** The channel of whoever signs in (any bearer token): it owns every playlist. */
    private final String mine;
    /** Newest first: created playlists go on top of the catalog's. */
    private final List<Playlist> playlists = new ArrayList<>();

    private static final class Playlist {
        String id;
        String title;
        String description;
        String privacyStatus;
        String publishedAt;
        final List<Item> items = new ArrayList<>();
    }

    private static final class Item {
        final String id = "UE" + WebApiServer.randomId(46);
        final String videoId;
        final String publishedAt;

        Item(String videoId, String publishedAt) {
            this.videoId = videoId;
            this.publishedAt = publishedAt;
        }
    }

    /** A request's error already answered. */
    private static final class Refused extends Exception {
        Refused() {
            super(null, null, false, false);
        }
    }

    YouTubeApi(JsonObject catalog) {
        for (JsonElement element : catalog.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            channelIds.put(channel.get("title").getAsString(), channel.get("id").getAsString());
        }
        for (JsonElement element : catalog.getAsJsonArray("videos")) {
            videos.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
        mine = catalog.get("mine").getAsString();
        for (JsonElement element : catalog.getAsJsonArray("playlists")) {
            JsonObject json = element.getAsJsonObject();
            Playlist playlist = new Playlist();
            playlist.id = json.get("id").getAsString();
            playlist.title = json.get("title").getAsString();
            playlist.description = json.get("description").getAsString();
            playlist.privacyStatus = json.get("privacyStatus").getAsString();
            // Every catalog playlist gets the same fixed publish time, and so do its items,
            // whereas the real API reports when each playlist and item was actually created.
            playlist.publishedAt = "2016-06-01T12:00:00.000Z";
            for (JsonElement videoId : json.getAsJsonArray("videos")) {
                playlist.items.add(new Item(videoId.getAsString(), playlist.publishedAt));
            }
            playlists.add(playlist);
        }
    }

    void handle(WebApiServer.Request request) throws IOException {
        try {
            String resource = request.path.substring("/youtube/v3/".length());
            boolean get = request.method.equals("GET");
            boolean post = request.method.equals("POST");
            if (resource.equals("search") && get) {
                search(request);
            } else if (resource.equals("videos") && get) {
                videos(request);
            } else if (resource.equals("playlists") && get) {
                listPlaylists(request);
            } else if (resource.equals("playlists") && post) {
                insertPlaylist(request);
            } else if (resource.equals("playlistItems") && get) {
                listItems(request);
            } else if (resource.equals("playlistItems") && post) {
                insertItem(request);
            } else {
                refuse(request, 404, "global", "notFound", "Not Found");
            }
        } catch (Refused answered) {
            // The error is already sent.
        }
    }

    //region Requests
    /**
     * Videos whose title, channel or description hold every word of q, or the videos related to
     * relatedToVideoId: same channel first, then same category, then the rest.
     */
    private void search(WebApiServer.Request request) throws IOException, Refused {
        List<String> parts = parts(request);
        keyOrToken(request);
        String type = request.param("type");
        // Only videos exist here, so a type list without video is refused, whereas the real API
        // returns channels and playlists for those types.
        if (type != null && !Arrays.asList(type.split(",")).contains("video")) {
            refuse(request, 400, "youtube.search", "invalidSearchFilter",
                    "The request contains an invalid combination of search filters and/or restrictions.");
        }
        List<JsonObject> found = new ArrayList<>();
        String related = request.param("relatedToVideoId");
        if (related != null) {
            if (type == null) {
                refuse(request, 400, "youtube.search", "invalidSearchFilter",
                        "The request contains an invalid combination of search filters and/or restrictions. "
                                + "Note that you must set the type parameter to video if you set a value for "
                                + "the relatedToVideoId parameter.");
            }
            JsonObject seed = videos.get(related);
            if (seed == null) {
                refuse(request, 404, "youtube.search", "videoNotFound",
                        "The video identified by the relatedToVideoId parameter cannot be found.");
            }
            for (int rank = 0; rank < 3; rank++) {
                for (JsonObject video : videos.values()) {
                    if (video != seed && relatedRank(seed, video) == rank) {
                        found.add(video);
                    }
                }
            }
        } else {
            String q = request.param("q") == null ? "" : request.param("q");
            String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
            // Matching is a plain lowercase substring test over title, channel title and
            // description, in catalog order, with none of the relevance ranking of the real
            // search. An empty q splits to one empty word, which every text contains, so it
            // returns the whole catalog.
            for (JsonObject video : videos.values()) {
                String text = (video.get("title").getAsString() + " " + video.get("channelTitle").getAsString()
                        + " " + video.get("description").getAsString()).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.add(video);
                }
            }
        }
        int max = maxResults(request);
        int offset = pageOffset(request);
        JsonArray items = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + max; i++) {
            JsonObject video = found.get(i);
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", video.get("id").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.add("id", id);
            if (parts.contains("snippet")) {
                JsonObject snippet = videoSnippet(request.base(), video);
                snippet.addProperty("liveBroadcastContent", "none");
                item.add("snippet", snippet);
            }
            items.add(item);
        }
        request.send(200, page("youtube#searchListResponse", items, found.size(), offset, max));
    }

    private static int relatedRank(JsonObject seed, JsonObject video) {
        if (video.get("channelTitle").equals(seed.get("channelTitle"))) {
            return 0;
        }
        return video.get("categoryId").equals(seed.get("categoryId")) ? 1 : 2;
    }

    private void videos(WebApiServer.Request request) throws IOException, Refused {
        List<String> parts = parts(request);
        keyOrToken(request);
        String ids = request.param("id");
        // Only the id filter is supported; chart and myRated, which the real API accepts, are
        // refused with this message.
        if (ids == null) {
            refuse(request, 400, "youtube.parameter", "missingRequiredParameter",
                    "No filter selected. Expected one of: chart, id, myRated");
        }
        JsonArray items = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject video = videos.get(id.trim());
            if (video == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("id", video.get("id").getAsString());
            if (parts.contains("snippet")) {
                JsonObject snippet = videoSnippet(request.base(), video);
                snippet.addProperty("categoryId", video.get("categoryId").getAsString());
                snippet.addProperty("liveBroadcastContent", "none");
                snippet.add("localized", localized(video.get("title").getAsString(),
                        video.get("description").getAsString()));
                item.add("snippet", snippet);
            }
            if (parts.contains("contentDetails")) {
                JsonObject details = new JsonObject();
                details.addProperty("duration", video.get("duration").getAsString());
                // These details are the same fixed values for every video, while the real API
                // reports each video's actual dimension, definition, caption and licensing.
                details.addProperty("dimension", "2d");
                details.addProperty("definition", "hd");
                details.addProperty("caption", "false");
                details.addProperty("licensedContent", false);
                details.addProperty("projection", "rectangular");
                item.add("contentDetails", details);
            }
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#videoListResponse");
        answer.add("pageInfo", pageInfo(items.size(), items.size()));
        answer.add("items", items);
        request.send(200, answer);
    }

    private void listPlaylists(WebApiServer.Request request) throws IOException, Refused {
        List<String> parts = parts(request);
        // Only mine=true lists playlists; the real API's channelId and id filters are refused
        // here.
        if (!"true".equals(request.param("mine"))) {
            refuse(request, 400, "youtube.parameter", "missingRequiredParameter",
                    "No filter selected. Expected one of: channelId, id, mine");
        }
        token(request);
        int max = maxResults(request);
        int offset = pageOffset(request);
        JsonArray items = new JsonArray();
        for (int i = offset; i < playlists.size() && i < offset + max; i++) {
            items.add(playlist(request.base(), playlists.get(i), parts));
        }
        request.send(200, page("youtube#playlistListResponse", items, playlists.size(), offset, max));
    }

    private void insertPlaylist(WebApiServer.Request request) throws IOException, Refused {
        List<String> parts = parts(request);
        token(request);
        JsonObject body = request.json();
        JsonObject snippet = body == null ? null : body.getAsJsonObject("snippet");
        if (snippet == null || !snippet.has("title") || snippet.get("title").getAsString().trim().isEmpty()) {
            refuse(request, 400, "youtube.playlist", "playlistTitleRequired",
                    "The request must specify a playlist title.");
        }
        String privacy = "public";
        JsonObject status = body.getAsJsonObject("status");
        if (status != null && status.has("privacyStatus")) {
            privacy = status.get("privacyStatus").getAsString();
        }
        if (!Arrays.asList("private", "public", "unlisted").contains(privacy)) {
            refuse(request, 400, "youtube.playlist", "invalidPlaylistSnippet",
                    "The request provides an invalid playlist snippet.");
        }
        Playlist playlist = new Playlist();
        playlist.id = "PL" + WebApiServer.randomId(32);
        playlist.title = snippet.get("title").getAsString();
        playlist.description = snippet.has("description") ? snippet.get("description").getAsString() : "";
        playlist.privacyStatus = privacy;
        playlist.publishedAt = now();
        playlists.add(0, playlist);
        request.send(200, playlist(request.base(), playlist, parts));
    }

    private void listItems(WebApiServer.Request request) throws IOException, Refused {
        List<String> parts = parts(request);
        String playlistId = request.param("playlistId");
        // Only playlistId is supported; the real API's id filter for items is refused.
        if (playlistId == null) {
            refuse(request, 400, "youtube.parameter", "missingRequiredParameter",
                    "No filter selected. Expected one of: id, playlistId");
        }
        boolean signedIn = keyOrToken(request);
        Playlist playlist = findPlaylist(playlistId);
        if (playlist == null || (playlist.privacyStatus.equals("private") && !signedIn)) {
            playlistNotFound(request);
        }
        int max = maxResults(request);
        int offset = pageOffset(request);
        JsonArray items = new JsonArray();
        for (int i = offset; i < playlist.items.size() && i < offset + max; i++) {
            items.add(item(request.base(), playlist, i, parts));
        }
        request.send(200, page("youtube#playlistItemListResponse", items, playlist.items.size(), offset, max));
    }

    private void insertItem(WebApiServer.Request request) throws IOException, Refused {
        List<String> parts = parts(request);
        token(request);
        JsonObject body = request.json();
        JsonObject snippet = body == null ? null : body.getAsJsonObject("snippet");
        Playlist playlist = snippet == null || !snippet.has("playlistId")
                ? null : findPlaylist(snippet.get("playlistId").getAsString());
        if (playlist == null) {
            playlistNotFound(request);
        }
        JsonObject resource = snippet.getAsJsonObject("resourceId");
        if (resource == null || !resource.has("kind") || !resource.has("videoId")) {
            refuse(request, 400, "youtube.playlistItem", "invalidResourceId",
                    "The resource ID specified in the request does not support the resource type.");
        }
        if (!"youtube#video".equals(resource.get("kind").getAsString())
                || !videos.containsKey(resource.get("videoId").getAsString())) {
            refuse(request, 404, "youtube.playlistItem", "videoNotFound", "Video not found.");
        }
        // Any position given in the snippet is ignored and the video always goes to the end,
        // whereas the real API can insert at snippet.position.
        playlist.items.add(new Item(resource.get("videoId").getAsString(), now()));
        request.send(200, item(request.base(), playlist, playlist.items.size() - 1, parts));
    }
    //endregion

    //region Resources
    private JsonObject videoSnippet(String base, JsonObject video) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", video.get("publishedAt").getAsString());
        snippet.addProperty("channelId", channelIds.get(video.get("channelTitle").getAsString()));
        snippet.addProperty("title", video.get("title").getAsString());
        snippet.addProperty("description", video.get("description").getAsString());
        snippet.add("thumbnails", thumbnails(base, "/vi/" + video.get("id").getAsString() + "/"));
        snippet.addProperty("channelTitle", video.get("channelTitle").getAsString());
        return snippet;
    }

    /** A playlist shows the thumbnails of its first video, or the "no thumbnail" picture. */
    private JsonObject playlist(String base, Playlist playlist, List<String> parts) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "youtube#playlist");
        json.addProperty("id", playlist.id);
        if (parts.contains("snippet")) {
            JsonObject snippet = new JsonObject();
            snippet.addProperty("publishedAt", playlist.publishedAt);
            snippet.addProperty("channelId", channelIds.get(mine));
            snippet.addProperty("title", playlist.title);
            snippet.addProperty("description", playlist.description);
            String first = null;
            for (Item item : playlist.items) {
                if (first == null && videos.containsKey(item.videoId)) {
                    first = item.videoId;
                }
            }
            snippet.add("thumbnails", thumbnails(base, first == null ? "/img/no_thumbnail/" : "/vi/" + first + "/"));
            snippet.addProperty("channelTitle", mine);
            snippet.add("localized", localized(playlist.title, playlist.description));
            json.add("snippet", snippet);
        }
        if (parts.contains("status")) {
            JsonObject status = new JsonObject();
            status.addProperty("privacyStatus", playlist.privacyStatus);
            json.add("status", status);
        }
        if (parts.contains("contentDetails")) {
            JsonObject details = new JsonObject();
            details.addProperty("itemCount", playlist.items.size());
            json.add("contentDetails", details);
        }
        return json;
    }

    /** A video no longer in the catalog shows as "Deleted video" without thumbnails. */
    private JsonObject item(String base, Playlist playlist, int position, List<String> parts) {
        Item item = playlist.items.get(position);
        JsonObject video = videos.get(item.videoId);
        JsonObject json = new JsonObject();
        json.addProperty("kind", "youtube#playlistItem");
        json.addProperty("id", item.id);
        if (parts.contains("snippet")) {
            JsonObject snippet = new JsonObject();
            snippet.addProperty("publishedAt", item.publishedAt);
            snippet.addProperty("channelId", channelIds.get(mine));
            snippet.addProperty("title", video == null ? "Deleted video" : video.get("title").getAsString());
            snippet.addProperty("description",
                    video == null ? "This video is unavailable." : video.get("description").getAsString());
            if (video != null) {
                snippet.add("thumbnails", thumbnails(base, "/vi/" + item.videoId + "/"));
            }
            snippet.addProperty("channelTitle", mine);
            snippet.addProperty("playlistId", playlist.id);
            snippet.addProperty("position", position);
            JsonObject resource = new JsonObject();
            resource.addProperty("kind", "youtube#video");
            resource.addProperty("videoId", item.videoId);
            snippet.add("resourceId", resource);
            json.add("snippet", snippet);
        }
        if (parts.contains("contentDetails")) {
            JsonObject details = new JsonObject();
            details.addProperty("videoId", item.videoId);
            if (video != null) {
                details.addProperty("videoPublishedAt", video.get("publishedAt").getAsString());
            }
            json.add("contentDetails", details);
        }
        return json;
    }

    private static JsonObject thumbnails(String base, String folder) {
        JsonObject thumbnails = new JsonObject();
        for (String[] size : THUMBNAILS) {
            JsonObject thumbnail = new JsonObject();
            // Thumbnail URLs point at the host the client used for this request rather than at
            // YouTube's image host.
            thumbnail.addProperty("url", base + folder + size[1]);
            thumbnail.addProperty("width", Integer.parseInt(size[2]));
            thumbnail.addProperty("height", Integer.parseInt(size[3]));
            thumbnails.add(size[0], thumbnail);
        }
        return thumbnails;
    }

    private static JsonObject localized(String title, String description) {
        JsonObject localized = new JsonObject();
        localized.addProperty("title", title);
        localized.addProperty("description", description);
        return localized;
    }

    private static JsonObject page(String kind, JsonArray items, int total, int offset, int max) {
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", kind);
        if (offset + max < total) {
            answer.addProperty("nextPageToken", pageToken(offset + max));
        }
        if (offset > 0) {
            answer.addProperty("prevPageToken", pageToken(Math.max(0, offset - max)));
        }
        answer.add("pageInfo", pageInfo(total, max));
        answer.add("items", items);
        return answer;
    }

    private static JsonObject pageInfo(int total, int perPage) {
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", total);
        info.addProperty("resultsPerPage", perPage);
        return info;
    }
    //endregion

    //region Parameters and errors
    private Playlist findPlaylist(String id) {
        for (Playlist playlist : playlists) {
            if (playlist.id.equals(id)) {
                return playlist;
            }
        }
        return null;
    }

    private static List<String> parts(WebApiServer.Request request) throws IOException, Refused {
        String part = request.param("part");
        if (part == null || part.trim().isEmpty()) {
            refuse(request, 400, "global", "required", "Required parameter: part");
        }
        return Arrays.asList(part.replace(" ", "").split(","));
    }

    /** Calls on public data need an API key or a token; says whether a token came. */
    private static boolean keyOrToken(WebApiServer.Request request) throws IOException, Refused {
        boolean token = request.bearer() != null;
        String key = request.param("key");
        // Any non-empty key is accepted without checking it, whereas the real API rejects keys it
        // does not know.
        if (!token && (key == null || key.isEmpty())) {
            refuse(request, 403, "usageLimits", "dailyLimitExceededUnreg",
                    "Daily Limit for Unauthenticated Use Exceeded. Continued use requires signup.");
        }
        return token;
    }

    /** Calls on the user's own data need a token; any bearer token stands for the catalog's channel. */
    private static void token(WebApiServer.Request request) throws IOException, Refused {
        if (request.bearer() == null) {
            refuse(request, 401, "global", "required", "Login Required");
        }
    }

    private static int maxResults(WebApiServer.Request request) throws IOException, Refused {
        String value = request.param("maxResults");
        try {
            int max = value == null ? 5 : Integer.parseInt(value);
            if (max >= 0 && max <= 50) {
                return max;
            }
        } catch (NumberFormatException e) {
            // Answered below.
        }
        refuse(request, 400, "global", "invalidParameter",
                "Invalid value '" + value + "'. Values must be within the range: [0, 50]");
        return 0;
    }

    /** Page tokens are opaque to clients; here they hold the offset of the page. An empty one is the first page. */
    private static int pageOffset(WebApiServer.Request request) throws IOException, Refused {
        String token = request.param("pageToken");
        if (token == null || token.isEmpty()) {
            return 0;
        }
        try {
            String decoded = new String(Base64.getUrlDecoder().decode(token), UTF_8);
            if (decoded.startsWith("offset:")) {
                return Integer.parseInt(decoded.substring("offset:".length()));
            }
        } catch (RuntimeException e) {
            // Answered below.
        }
        refuse(request, 400, "youtube.parameter", "invalidPageToken",
                "The request specifies an invalid page token.");
        return 0;
    }

    private static String pageToken(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + offset).getBytes(UTF_8));
    }

    private static void playlistNotFound(WebApiServer.Request request) throws IOException, Refused {
        refuse(request, 404, "youtube.playlistItem", "playlistNotFound",
                "The playlist identified with the requests <code>playlistId</code> parameter cannot be found.");
    }

    private static void refuse(WebApiServer.Request request, int code, String domain, String reason,
                               String message) throws IOException, Refused {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", domain);
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        request.send(code, answer);
        throw new Refused();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
    //endregion
}
