/*
 * Wraps the YouTube Data API for the app: video search, video details, related-video mixes,
 * reading the signed-in user's playlists and their items, and creating a playlist filled with
 * videos. Each public method subscribes to a package-level Observable built with Observable.defer,
 * so the blocking request runs on the RxJava io scheduler and the result reaches the caller's
 * callback on the Android main thread. Two YouTube clients are built once in the constructor and
 * shared by all calls: one without credentials for public data and one carrying the user's OAuth
 * credential for account data. I/O failures inside a deferred call are logged and turned into a
 * null emission rather than an error, and a consent screen is launched through the Context, which
 * must therefore be an Activity.
 */
package com.pridelio.maddj;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.LogUtils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequestInitializer;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import static com.pridelio.maddj.Configs.GET_ACCOUNTS_STATUS_CODE;
import static com.pridelio.maddj.Configs.YT_API_CODE;
import static com.pridelio.maddj.util.LogUtils.LOGI;

/**
 * Wrapper for Youtube API.
 */
public class YoutubeApiHelper {

    private static final String TAG = LogUtils.makeLogTag(YoutubeApiHelper.class);
    /**
     * Transport and JSON factory are static, so every helper instance and both clients share one
     * NetHttpTransport and one Jackson factory.
     */
    private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON_FACTORY = new JacksonFactory();

    /**
     * Read once from string resources in the constructor; the unauthenticated calls pass it per
     * request with setKey, and the OAuth client adds it through its request initializer.
     */
    private String YT_DEV_KEY; // YouTube API Key.

    /**
     * Used for resources, the account name, and the permission and consent flows; the casts to
     * Activity in this class require it to be an Activity.
     */
    private Context context;

    /**
     * The initializer below does nothing, so each request built on this client must set the key
     * itself, as searchVideos, getVideo and getMix do.
     */
    private YouTube ytNoAuth; // Youtube instance, not using any authorization header. Used for unauthenticated calls.
    private YouTube ytOauth; // Youtube instance, using oauth token and developer key

    public YoutubeApiHelper(Context c) {
        context = c;
        YT_DEV_KEY = context.getResources().getString(R.string.youtube_api_key);

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singletonList(YouTubeScopes.YOUTUBE));
        // The account is chosen from the stored user email; the OAuth token for it is fetched when
        // a request on ytOauth executes, which is where UserRecoverableAuthIOException can arise.
        credential.setSelectedAccountName(AccountUtils.getUserEmail(context));

        // Adds the developer key to every request made through ytOauth, so the OAuth calls below
        // never call setKey.
        YouTubeRequestInitializer requestInitializer = new YouTubeRequestInitializer(YT_DEV_KEY);

        // Both clients point at the root URL taken from resources rather than the library default,
        // and report the package name as the application name.
        ytNoAuth = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {}
        }).setApplicationName(context.getPackageName())
                .setRootUrl(context.getString(R.string.api_youtube_url)).build();

        ytOauth = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                .setApplicationName(context.getPackageName())
                .setRootUrl(context.getString(R.string.api_youtube_url))
                .setYouTubeRequestInitializer(requestInitializer).build();
    }

    /**
     * Looks up the playlists of the signed-in user.
     * @return False if it does not have permission to get the account. True if it has the permission.
     */
    public boolean lookupUserPlaylists(final YoutubeApiCallback callback) {
        // Without GET_ACCOUNTS the lookup is not started and the callback is never called;
        // hasPermision has already asked for the permission, so the caller can try again once it
        // is granted.
        if (!hasPermision()) {
            return false;
        }
        // subscribeOn makes the deferred request run on an io thread, and observeOn moves onNext
        // back to the main thread before the logging and the callback touch the result.
        getUserPlaylists()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Playlist>>() {
                    @Override
                    public void onCompleted() {
                        LOGI(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only exceptions that escape the deferred call arrive here, such as a
                        // runtime exception; they are logged and the callback is not invoked.
                        LOGI(TAG, "onError", e);
                    }

                    @Override
                    public void onNext(List<Playlist> result) {
                        LOGI(TAG, "onNext: Main thread");
                        // A failed lookup emits null, which the callback takes as it is.
                        for (Playlist playlist : result == null ? Collections.<Playlist>emptyList() : result) {
                            LOGI(TAG, "\n================== Playlist ==================\n");

                            LOGI(TAG, "  - ID: " + playlist.getId());
                            LOGI(TAG, "  - Title: " + playlist.getSnippet().getTitle());
                            LOGI(TAG, "  - Description: " + playlist.getSnippet().getDescription());
                            LOGI(TAG, "  - Thumbnail: " + playlist.getSnippet().getThumbnails().getDefault().getUrl());
                            LOGI(TAG, "\n-------------------------------------------------------------\n");
                        }
                        // An account with no playlists yields an empty list here, not null; null
                        // means the request failed with a caught exception.
                        callback.onResult(result);
                    }
                });
        // True only means the request was started, not that it succeeded.
        return true;
    }

    /**
     * Search videos with the Youtube api.
     * @param seachStr query string.
     * @param pageToken The token that identifies a specific page in the result set that should be returned.
     */
    public void searchVideos(final String seachStr, final String pageToken, final SearchCallback callback) {
        // A null or empty pageToken fetches the first page; pass the nextPageToken or
        // prevPageToken of an earlier response to move through the results.
        searchVideoByName(seachStr, pageToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchListResponse>() {
                    @Override
                    public void onCompleted() {
                        LOGI(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged here, so on such a failure the callback never
                        // fires; caught I/O failures instead arrive as a null result in onNext.
                        LOGI(TAG, "onError", e);
                    }

                    @Override
                    public void onNext(SearchListResponse result) {
                        LOGI(TAG, "onNext: Main thread");
                        callback.onResult(result);
                    }
                });
    }

    /**
     * Get video information from a videoId
     */
    public void getVideo(final String videoId, final YoutubeVideoCallback callback) {
        // The callback gets null both when the request fails and when no video has the given ID.
        getVideoInfo(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Video>() {
                    @Override
                    public void onCompleted() {
                        LOGI(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGI(TAG, "onError", e);
                    }

                    @Override
                    public void onNext(Video result) {
                        LOGI(TAG, "onNext: Main thread");
                        callback.onResult(result);
                    }
                });
    }

    /**
     * Get a list of related videos using a videoId.
     */
    public void getMixFromVideo(String videoId, final SearchCallback callback) {
        getMix(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchListResponse>() {
                    @Override
                    public void onCompleted() {
                        LOGI(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGI(TAG, "onError", e);
                        // Unlike the plain search, errors also reach the callback as null, so
                        // callers see null for every kind of failure.
                        callback.onResult(null);
                    }

                    @Override
                    public void onNext(SearchListResponse result) {
                        LOGI(TAG, "onNext: Main thread");
                        callback.onResult(result);
                    }
                });
    }

    /**
     * Fetches every item of the playlist across all pages with the OAuth client; the callback gets
     * an empty list for an empty playlist and null when an I/O failure was caught.
     */
    public void getVideosFromPlaylist(String playlistId, final YoutubePlaylistContentCallback callback) {
        getVideosInPlaylistById(playlistId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PlaylistItem>>() {
                    @Override
                    public void onCompleted() {
                        LOGI(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGI(TAG, "onError", e);
                    }

                    @Override
                    public void onNext(List<PlaylistItem> results) {
                        LOGI(TAG, "onNext: Main thread");
                        callback.onResult(results);
                    }
                });
    }

    /**
     * Creates a playlist for the signed-in user and inserts the given videos into it; status is
     * the privacy status and is lowercased before sending.
     */
    public void createYouTubePlaylistWithVideos(String title, String desc, String status, List<String> videoIds,
                                     final YoutubePlaylistInsertCallback callback) {
        savePlaylist(title, desc, status, videoIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Playlist>() {
                    @Override
                    public void onCompleted() {
                        LOGI(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGI(TAG, "onError", e);
                        callback.onResult(null); // Failed
                    }

                    @Override
                    public void onNext(Playlist results) {
                        LOGI(TAG, "onNext: Main thread");
                        // A non-null playlist does not prove every video was added: an I/O failure
                        // while adding videos still emits the playlist created before it.
                        callback.onResult(results); // Successful Playlist create
                    }
                });
    }
    /**
     * Youtube API requires getAccounts permission from the user. Requests it if it is not granted yet.
     * @return True if the permission is granted.
     */
    public boolean hasPermision() {
        // Checked on every call and not cached, so a permission granted later is picked up at the
        // next call.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            LOGI(TAG, "YES get accounts permission");
            return true;
        } else {
            LOGI(TAG, "NO get accounts permission");
            // Requires the helper to be built with an Activity context, or the cast throws
            // ClassCastException. The answer is delivered to that Activity's
            // onRequestPermissionsResult with request code GET_ACCOUNTS_STATUS_CODE.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.GET_ACCOUNTS}, GET_ACCOUNTS_STATUS_CODE);
        }
        // Also false right after requesting, since the user's answer arrives asynchronously.
        return false;
    }

    /* ************************************************************************************ */
    /*               OBSERVABLE METHODS USING YOUTUBE DATA API                              */
    /* ************************************************************************************ */

    Observable<SearchListResponse> searchVideoByName(final String seachStr, final String pageToken) {
        // defer postpones the request until subscription, so it runs on the scheduler chosen by
        // subscribeOn rather than on the calling thread.
        return Observable.defer(new Func0<Observable<SearchListResponse>>() {
            @Override
            public Observable<SearchListResponse> call() {
                // Stays null when either exception is caught, and Observable.just then emits that
                // null followed by completion, so the subscriber sees a null result instead of
                // onError.
                SearchListResponse results = null;
                try {
                    // Inside this anonymous class the private three-argument searchVideos below
                    // hides the outer public method of the same name, so this call resolves to it.
                    results = searchVideos(seachStr, pageToken, ytNoAuth);
                } catch (UserRecoverableAuthIOException ex) {
                    // Runs on the io scheduler thread. The consent result comes back to the
                    // Activity's onActivityResult with request code YT_API_CODE, and a null result
                    // is still emitted below.
                    LOGI(TAG, "IUserRecoverableAuthIOException YO");
                    ((Activity) context).startActivityForResult(ex.getIntent(), YT_API_CODE);
                } catch (IOException ex) {
                    // Plain I/O failures, including network errors and HTTP error responses from
                    // the API, end here and are not rethrown.
                    ex.printStackTrace();
                    LOGI(TAG, "IO EXCEPTION YO");
                }
                return Observable.just(results);
            }

            private SearchListResponse searchVideos(String searchStr, String pageToken, YouTube youtube) throws IOException {
                // "id,snippet" selects the resource parts to return; setFields below trims what
                // the server returns within them.
                YouTube.Search.List search = youtube.search().list("id,snippet");
                search.setKey(YT_DEV_KEY);

                search.setQ(searchStr);
                // Restricting the type to video means each item is a video with an id/videoId,
                // with no channel or playlist results.
                search.setType("video");
                // Restrict the response to the fields that are used
                search.setFields("items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url"
                        + ",snippet/thumbnails/high/url,snippet/channelTitle),nextPageToken,pageInfo,prevPageToken");
                if (!TextUtils.isEmpty(pageToken)) {
                    search.setPageToken(pageToken);
                }
                // Set the maximum number of results per page
                search.setMaxResults(20L);

                // Blocks until the HTTP response arrives; network or API errors are thrown as
                // IOException and caught in call().
                return search.execute();
            }
        });
    }

    Observable<Video> getVideoInfo(final String videoId) {
        return Observable.defer(new Func0<Observable<Video>>() {
            @Override
            public Observable<Video> call() {
                Video video = null;
                try {
                    // Uses the unauthenticated client, a key-only request; the private getVideo
                    // below hides the public getVideo of the same name.
                    video = getVideo(videoId, ytNoAuth);
                } catch (UserRecoverableAuthIOException ex) {
                    LOGI(TAG, "IUserRecoverableAuthIOException YO");
                    ((Activity) context).startActivityForResult(ex.getIntent(), YT_API_CODE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOGI(TAG, "IO EXCEPTION YO");
                }
                return Observable.just(video);
            }

            private Video getVideo(String videoId, YouTube youtube) throws IOException {
                // Listing by a single ID returns at most one item; snippet, localizations and
                // contentDetails are the parts filled in on the returned Video.
                VideoListResponse videoListResponse = youtube.videos().list("snippet,localizations,contentDetails")
                        .setKey(YT_DEV_KEY)
                        .setId(videoId).execute();
                List<Video> videoList = videoListResponse.getItems();
                Video video = null;
                // An unknown ID gives an empty items list rather than an error, so null is
                // returned and then emitted.
                if (videoList.isEmpty()) {
                    LOGI(TAG, "Can't find a video with ID: " + videoId);
                } else {
                    video = videoList.get(0);
                }
                return video;
            }
        });
    }

    Observable<List<PlaylistItem>> getVideosInPlaylistById(final String playlistId) {
        return Observable.defer(new Func0<Observable<List<PlaylistItem>>>() {
            @Override
            public Observable<List<PlaylistItem>> call() {
                List<PlaylistItem> list = null;
                try {
                    // Uses the OAuth client, so the user's private playlists can be read; this is
                    // where a missing consent raises UserRecoverableAuthIOException.
                    list = getVideosPlaylist(ytOauth, playlistId);
                } catch (UserRecoverableAuthIOException ex) {
                    LOGI(TAG, "IUserRecoverableAuthIOException YO");
                    ((Activity) context).startActivityForResult(ex.getIntent(), YT_API_CODE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOGI(TAG, "IO EXCEPTION YO");
                }
                return Observable.just(list);
            }

            private List<PlaylistItem> getVideosPlaylist(YouTube youtube, String id) throws IOException {
                List<PlaylistItem> playlistList = new ArrayList<>();
                // Starting with an empty token requests the first page; each later pass uses the
                // nextPageToken of the previous response.
                String pageToken = "";
                // The loop ends when a response has no next page token, and TextUtils.isEmpty
                // treats null and "" alike. For a playlist of 120 items this makes three requests
                // returning 50, 50 and 20 items.
                do {
                    PlaylistItemListResponse playlistItemListResponse = youtube.playlistItems()
                            .list("contentDetails,id,snippet")
                            .setPlaylistId(id)
                            .setMaxResults(50L)
                            .setPageToken(pageToken).execute();
                    playlistList.addAll(playlistItemListResponse.getItems());
                    pageToken = playlistItemListResponse.getNextPageToken();
                } while (!TextUtils.isEmpty(pageToken));

                if (playlistList.isEmpty()) {
                    LOGI(TAG, "User does not have any item in playlist");
                    // The empty ArrayList is replaced by Collections.emptyList, so a returned
                    // empty list cannot be added to.
                    playlistList = Collections.emptyList();
                }
                return playlistList;
            }
        });
    }

    Observable<List<Playlist>> getUserPlaylists() {
        return Observable.defer(new Func0<Observable<List<Playlist>>>() {
            @Override
            public Observable<List<Playlist>> call() {
                // Null after a caught exception; the subscriber in lookupUserPlaylists guards its
                // loop against it before passing it on.
                List<Playlist> list = null;
                try {
                    list = getAllPlaylists(ytOauth);
                } catch (UserRecoverableAuthIOException ex) {
                    LOGI(TAG, "IUserRecoverableAuthIOException YO");
                    ((Activity) context).startActivityForResult(ex.getIntent(), YT_API_CODE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOGI(TAG, "IO EXCEPTION YO");
                }
                return Observable.just(list);
            }

            private List<Playlist> getAllPlaylists(YouTube youtube) throws IOException {
                // setMine(true) limits the listing to the authorized user's playlists; only the
                // first page of at most 50 is requested, and no page token is followed.
                PlaylistListResponse playlistListResponse = youtube.playlists()
                        .list("snippet,localizations")
                        .setMine(true)
                        .setMaxResults(50L)
                        .execute();
                List<Playlist> playlistList = playlistListResponse.getItems();
                if (playlistList.isEmpty()) {
                    LOGI(TAG, "User does not have any playlist");
                    // As in the playlist items lookup, an empty result becomes
                    // Collections.emptyList.
                    playlistList = Collections.emptyList();
                }
                return playlistList;
            }
        });
    }

    Observable<SearchListResponse> getMix(final String videoId) {
        return Observable.defer(new Func0<Observable<SearchListResponse>>() {
            @Override
            public Observable<SearchListResponse> call() {
                SearchListResponse results = null;
                try {
                    // Calls the private two-argument getMix below, which hides the outer
                    // one-argument getMix inside this anonymous class.
                    results = getMix(videoId, ytNoAuth);
                } catch (UserRecoverableAuthIOException ex) {
                    LOGI(TAG, "IUserRecoverableAuthIOException YO");
                    ((Activity) context).startActivityForResult(ex.getIntent(), YT_API_CODE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOGI(TAG, "IO EXCEPTION YO");
                }
                return Observable.just(results);
            }

            private SearchListResponse getMix(String videoId, YouTube youtube) throws IOException {
                YouTube.Search.List search = youtube.search().list("id,snippet");
                search.setKey(YT_DEV_KEY);
                // Related videos come from a single search page of at most 50 results; no page
                // token is set.
                search.setMaxResults(50L);
                search.setRelatedToVideoId(videoId);
                search.setType("video");
                return search.execute();
            }
        });
    }

    /**
     * Creates a YouTube Playlist with the given videos, each added once.
     */
    Observable<Playlist> savePlaylist(final String title, final String desc, final String status, final List<String> videoIds) {
        return Observable.defer(new Func0<Observable<Playlist>>() {
            @Override
            public Observable<Playlist> call() {
                Playlist playlist = null;

                try {
                    // The playlist is created first; if this throws an IOException, no videos are
                    // added and null is emitted.
                    playlist = createPlaylist(title, desc, status, ytOauth);
                    final LinkedHashSet<String> videosSet = new LinkedHashSet<>();
                    // Calls videoIds.size and get, so a null list throws a NullPointerException
                    // after the playlist already exists; it is not caught here and reaches
                    // onError.
                    for (int i = 0; i < videoIds.size(); i++) {
                        if (!videosSet.contains(videoIds.get(i))) {
                            videosSet.add(videoIds.get(i));
                        }
                    }
                    // The set keeps the order of first appearance, so videos are inserted in the
                    // order of videoIds. Each distinct id is inserted once; for [a, b, a] there
                    // are two insert calls.
                    for (String videoId: videosSet) {
                        // Each insert is a separate request; the first IOException stops the loop,
                        // leaving only the videos inserted before it in the playlist.
                        addVideo(videoId, playlist.getId(), ytOauth);
                    }
                } catch (UserRecoverableAuthIOException ex) {
                    LOGI(TAG, "IUserRecoverableAuthIOException YO");
                    ((Activity) context).startActivityForResult(ex.getIntent(), YT_API_CODE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOGI(TAG, "IO EXCEPTION YO");
                }

                // Null only when createPlaylist failed with a caught exception; otherwise the
                // created playlist is emitted even if some video inserts failed.
                return Observable.just(playlist);
            }

            // Title and description are passed through unchanged; insert returns the server's
            // Playlist, including the new ID that addVideo uses.
            private Playlist createPlaylist(String title, String description, String status,
                                    YouTube youtube) throws IOException {
                // Construct the YouTube Playlist resource
                PlaylistSnippet playlistSnippet = new PlaylistSnippet();
                playlistSnippet.setTitle(title);
                playlistSnippet.setDescription(description);

                PlaylistStatus youtubeStatus = new PlaylistStatus();
                // The status is lowercased whatever the device's locale, so "PRIVATE" and
                // "Private" both become "private". A null status throws here, and that surfaces
                // through onError.
                youtubeStatus.setPrivacyStatus(status.toLowerCase(Locale.ROOT));

                Playlist youTubePlaylist = new Playlist();
                youTubePlaylist.setSnippet(playlistSnippet);
                youTubePlaylist.setStatus(youtubeStatus);

                // The "snippet,status" parts make the server store and return both, so the privacy
                // status set above is applied.
                return youtube.playlists()
                        .insert("snippet,status", youTubePlaylist).execute();
            }

            // Appends one video by building a PlaylistItem with no position set; the returned item
            // is not used by savePlaylist.
            private PlaylistItem addVideo(String videoId, String playlistId,
                                          YouTube youtube) throws IOException {
                PlaylistItem item = new PlaylistItem();
                PlaylistItemSnippet snippet = new PlaylistItemSnippet();

                ResourceId rId = new ResourceId();
                rId.setVideoId(videoId);
                // The kind marks the ID as a video ID; kind and videoId together form the
                // ResourceId the insert needs.
                rId.setKind("youtube#video");

                snippet.setPlaylistId(playlistId);
                snippet.setResourceId(rId);

                item.setSnippet(snippet);
                return youtube.playlistItems()
                        .insert("id,snippet", item).execute();
            }
        });
    }

    /* ************************************************************************************ */
    /*                                     CALLBACKS                                        */
    /* ************************************************************************************ */
    public interface YoutubeApiCallback {
        /**
         * Receives the user's playlists on the main thread; an empty list means none exist, null
         * means the request failed.
         */
        void onResult(List<Playlist> playlistList);
    }

    public interface YoutubePlaylistInsertCallback {
        /**
         * Receives the created playlist, or null when creation failed or an error reached onError.
         */
        void onResult(Playlist playlist);
    }

    public interface YoutubePlaylistContentCallback {
        /**
         * Receives all items of the playlist, an empty list for an empty playlist, or null after a
         * caught I/O failure.
         */
        void onResult(List<PlaylistItem> items);
    }

    public interface YoutubeVideoCallback {
        /**
         * Receives the video, or null when it was not found or the request failed.
         */
        void onResult(Video video);
    }

    public interface SearchCallback {
        /**
         * Used by both search and mix lookups; the response carries page tokens for later
         * searchVideos calls, and null signals a failed request.
         */
        void onResult(SearchListResponse results);
    }
}
