/*
 * Wraps three REST services behind callback-style methods: the Spotify web API, the Spotify
 * accounts token endpoint, and an Echo Nest playlist service. Each service is reached through its
 * own Retrofit proxy, built in the constructor from string resources. The two token methods
 * enqueue a Retrofit call and pass the caller's Retrofit Callback straight through. The other
 * methods hand their result to one of the nested single-method callback interfaces, and every one
 * but the search reports a failure as null or false. Reactive methods run requests on the io
 * scheduler and deliver results on the Android main thread. Paged endpoints are followed
 * recursively until a short or empty page, then flattened into one list before the callback fires.
 */
package com.pridelio.maddj;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.models.echonest.EchoNestMix;
import com.pridelio.maddj.models.echonest.Song;
import com.pridelio.maddj.models.spotify.MultiTracks;
import com.pridelio.maddj.models.spotify.Playlist;
import com.pridelio.maddj.models.spotify.PlaylistPaging;
import com.pridelio.maddj.models.spotify.PlaylistPost;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.models.spotify.TrackPaging;
import com.pridelio.maddj.models.spotify.User;

import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import static com.pridelio.maddj.util.LogUtils.LOGI;
import static com.pridelio.maddj.util.LogUtils.makeLogTag;

public class SpotifyApiHelper {

    /**
     * Log tag passed to LOGI by the reactive helpers below.
     */
    private static final String TAG = makeLogTag(SpotifyApiHelper.class);

    public static final String API_SPOTIFY_URL = "https://api.spotify.com";
    public static final String API_SPOTIFY_ACCOUNT_URL = "https://accounts.spotify.com/api/";
    public static final String API_ECHO_NEST_URL = "https://developer.echonest.com";

    /**
     * Retrofit proxies for the three services, created once in the constructor and shared by every
     * helper method.
     */
    private Spotify spotify;
    private SpotifyAuth auth;
    private EchoNest echoNest;

    /**
     * Used only for resources: base URLs, client credentials, the redirect URI, the Echo Nest key
     * and the locale country.
     */
    private Context context;

    //region Spotify Objects
    public static class Paging {
        /**
         * Gson fills items and offset from the JSON keys of the same names; offset is the index of
         * the first item within the whole result set.
         */
        public final List<Track> items;
        public final int offset;

        public Paging(List<Track> items, int offset) {
            this.items = items;
            this.offset = offset;
        }
    }

    public static class Search {
        /**
         * Body of a search response; with type "track", only the tracks paging is read.
         */
        public final Paging tracks;

        public Search(Paging tracks) {
            this.tracks = tracks;
        }
    }

    /**
     * Field names are in snake_case so that Gson maps them to the JSON keys without annotations;
     * expires_in is a count of seconds.
     */
    public static class SpotifyAuthResponse {
        public String token_type;
        public int expires_in;
        public String access_token;
        public String refresh_token;
    }

    /**
     * Same shape as the login response, but without refresh_token.
     */
    public static class SpotifyAuthRefreshResponse {
        public String token_type;
        public int expires_in;
        public String access_token;
    }

    //endregion

    public SpotifyApiHelper(Context context) {
        this.context = context;
        // Each service has its own base URL, so each needs its own Retrofit instance. Each
        // instance gets an OkHttp client with the Stetho network interceptor, Gson for bodies, and
        // the RxJava adapter so that interface methods may return either Call or Observable.
        Retrofit spotifyRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_spotify_url))
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor())
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        Retrofit echoRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_echo_nest_url))
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor())
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        Retrofit authRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_spotify_account_url))
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor())
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Interface paths that start with "/" replace the path of the base URL, while the relative
        // "token" path in SpotifyAuth is appended to it.
        spotify = spotifyRetrofit.create(Spotify.class);
        auth = authRetrofit.create(SpotifyAuth.class);
        echoNest = echoRetrofit.create(EchoNest.class);
    }

    //region Spotify Interfaces
    public interface Spotify {
        /**
         * encoded = true stops Retrofit from encoding q a second time, so searchTracks must encode
         * it first.
         */
        @GET("/v1/search")
        Call<Search> search(@Query(value = "q", encoded = true) String query, @Query("type") String track,
                            @Query("offset") int offset, @Query("limit") int limit);

        @GET("/v1/tracks/{id}")
        Call<Track> track(@Path("id") String trackId);

        /**
         * market makes Spotify answer for one country, which is what the playability check in
         * getMix relies on.
         */
        @GET("/v1/tracks/{id}")
        Observable<Track> trackFromId(@Path("id") String trackId, @Query("market") String market);

        @GET("/v1/tracks")
        Observable<MultiTracks> tracksFromIds(@Query("ids") String track, @Query("market") String market);

        /**
         * Authorization takes the full "Bearer ..." value, not the bare token.
         */
        @GET("/v1/me/playlists")
        Observable<PlaylistPaging> userPlaylist(@Header("Authorization") String accessCode,
                                                @Query("limit") int limit, @Query("offset") int offset);

        @GET("/v1/users/{user_id}/playlists/{playlist_id}/tracks")
        Observable<TrackPaging> tracksFromPlaylist(@Path("user_id") String userId,
                                                   @Path("playlist_id") String playlistId,
                                                   @Header("Authorization") String accessCode,
                                                   @Query("limit") int limit,
                                                   @Query("offset") int offset);

        @GET("/v1/me")
        Observable<User> me(@Header("Authorization") String accessCode);

        /**
         * The body is a PlaylistPost serialised by Gson; the content type is supplied by the
         * caller as a header argument.
         */
        @POST("/v1/users/{user_id}/playlists")
        Observable<Playlist> createPlaylist(@Body PlaylistPost post, @Path("user_id") String userId,
                                            @Header("Authorization") String accessCode,
                                            @Header("Content-Type") String contentType);

        @Headers("Content-Type: application/json")
        @POST("/v1/users/{user_id}/playlists/{playlist_id}/tracks")
        Observable<Object> addTracks(@Path("user_id") String userId,
                                     @Path("playlist_id") String playlistId,
                                     @Header("Authorization") String accessCode,
                                     @Query("uris") String trackUris);
    }

    public interface SpotifyAuth {
        @FormUrlEncoded
        @POST("token")
        Call<SpotifyAuthRefreshResponse> refresh(@Field("grant_type") String grant_type,
                                                 @Field("refresh_token") String refresh_token,
                                                 @Field("client_id") String client_id,
                                                 @Field("client_secret") String client_secret);

        /**
         * Exchanges an authorization code for tokens; under OAuth the redirect_uri must match the
         * one used when the code was issued.
         */
        @FormUrlEncoded
        @POST("token")
        Call<SpotifyAuthResponse> auth(@Field("code") String code,
                                       @Field("grant_type") String grant_type,
                                       @Field("redirect_uri") String redirect_uri,
                                       @Field("client_id") String client_id,
                                       @Field("client_secret") String client_secret);
    }
    //endregion

    //region EchoNest Interface
    public interface EchoNest {
        /**
         * Passing bucket twice sends two bucket pairs in the query string, one per value.
         */
        @GET("/api/v4/playlist/static")
        Observable<EchoNestMix> getMix(@Query("api_key") String apiKey, @Query("song_id") String songId,
                                       @Query("results") int results, @Query("type") String type,
                                       @Query("bucket") String bucket, @Query("bucket") String bucket2);
    }
    //endregion

    //region Spotify Helpers
    public void refresh(final String refreshToken, Callback<SpotifyAuthRefreshResponse> cb) {
        // The response goes straight to the caller's Callback, which Retrofit on Android runs on
        // the main thread.
        String grant_type = "refresh_token";
        String client_id = context.getResources().getString(R.string.spotify_client_id);
        String client_secret = context.getResources().getString(R.string.spotify_client_secret);

        Call<SpotifyAuthRefreshResponse> call = auth.refresh(grant_type, refreshToken,
                client_id, client_secret);
        call.enqueue(cb);
    }

    public void loginWithCode(String code, Callback<SpotifyAuthResponse> cb) {
        String grant_type = "authorization_code";
        String redirect_uri = context.getResources().getString(R.string.spotify_redirect);
        String client_id = context.getResources().getString(R.string.spotify_client_id);
        String client_secret = context.getResources().getString(R.string.spotify_client_secret);

        // Same token endpoint as refresh, but with the authorization_code grant and the redirect
        // URI from resources.
        Call<SpotifyAuthResponse> call = auth.auth(code, grant_type, redirect_uri, client_id, client_secret);
        call.enqueue(cb);
    }

    public void searchTracks(String query, int offset, final SearchCallback callback) {
        try {
            // Need to escape spaces etc in query string; Retrofit is told it comes encoded
            String queryFormatted = URLEncoder.encode(query, "UTF-8");

            // For example, "daft punk" becomes "daft+punk". Page size is fixed at 25, and offset
            // lets the caller step through the results.
            Call<Search> call = spotify.search(queryFormatted, "track", offset, 25);
            call.enqueue(new Callback<Search>() {
                @Override
                public void onResponse(Call<Search> call, Response<Search> response) {
                    // Only a successful response reaches the callback, carrying the tracks paging
                    // from the body.
                    if (response.isSuccess()) {
                        Search search = response.body();
                        callback.onResult(search.tracks);
                    }
                }

                @Override
                public void onFailure(Call<Search> call, Throwable t) {

                }
            });
        } catch (UnsupportedEncodingException exception) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run.
            exception.printStackTrace();
        }
    }

    public void getTrackInfo(String trackId, final TrackCallback callback) {
        Call<Track> call = spotify.track(trackId);
        call.enqueue(new Callback<Track>() {
            @Override
            public void onResponse(Call<Track> call, Response<Track> response) {
                // An error status reaches the callback as null, as does a failure below.
                callback.onResult(response.isSuccess() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<Track> call, Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public void getMix(String trackId, final MixCallback callback) {
        String apiKey = context.getResources().getString(R.string.echonest_api_key);
        // Echo Nest takes the Spotify URI form; for example, id abc becomes spotify:track:abc.
        String songId = "spotify:track:" + trackId;
        // Country code of the device locale, such as "US", sent as market so that Spotify reports
        // playability for that country.
        String market = context.getResources().getConfiguration().locale.getCountry();

        // Requests up to 50 song-radio results seeded by the track, with track data keyed by
        // Spotify ids so that each song can be mapped back to a Spotify track.
        echoNest.getMix(apiKey, songId, 50, "song-radio", "tracks", "id:spotify")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((echoNestMix) -> Observable.from(echoNestMix.getResponse().getSongs()))
                .flatMap(new Func1<Song, Observable<Track>>() {
                    @Override
                    public Observable<Track> call(Song song) {
                        // A song with no tracks would throw on get(0) below, hence the empty
                        // branch.
                        if (song.getTracks().size() == 0) {
                            // Skip songs without a Spotify track
                            return Observable.empty();
                        } else {
                            LOGI(TAG, "Track ID: " +
                                    song.getTracks().get(0).getForeignId().replace("spotify:track:", "")
                                    + ", Title: " +
                                    song.getTitle());

                            // Only the first Spotify track of a song is used, and its prefix is
                            // stripped back to the bare id that the tracks endpoint expects.
                            return spotify.trackFromId(song.getTracks().get(0).getForeignId()
                                    .replace("spotify:track:", ""), market)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorReturn(new Func1<Throwable, Track>() {
                                        @Override
                                        public Track call(Throwable throwable) {
                                            return null;
                                        }
                                    });
                        }
                    }
                })
                .toList()
                .subscribe(new Subscriber<List<Track>>() {
                    @Override
                    public void onCompleted() {
                        LOGI(TAG, "Get Mix Complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error here comes from the Echo Nest request or the song mapping,
                        // since track lookups cannot fail the chain.
                        LOGI(TAG, "Get Mix Error: ", e);
                        callback.onResult(null);
                    }

                    @Override
                    public void onNext(List<Track> tracks) {
                        List<Track> tracksFiltered = new ArrayList<>();

                        for (Track track: tracks) {
                            // Drops failed lookups and tracks not playable in the device's market;
                            // the result may be an empty list, which still counts as success.
                            if (track != null && track.getIsPlayable()) {
                                tracksFiltered.add(track);
                            }
                        }

                        callback.onResult(tracksFiltered);
                    }
                });
    }

    public void getUserInfo(String accessToken, final UserCallback callback) {
        // Every helper that touches user data builds this header from the raw token.
        String authorization = "Bearer " + accessToken;
        Observable<User> userObservable = spotify.me(authorization)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // A failed request reaches the callback as null.
        userObservable.subscribe(callback::onResult, e -> callback.onResult(null));
    }

    /**
     * Fetches one page, then recurses for the next while pages come back full. For example, with
     * limit 20 from offset 0: a full page of 20 at offset 0 triggers a request at offset 20, and a
     * page of 7 there ends the chain. A last page that is exactly full costs one extra request,
     * which returns an empty page. concatMap and concatWith keep the pages in request order.
     */
    Observable<PlaylistPaging> getPlaylistResults(String authorization, int limit, int offset) {
        return spotify.userPlaylist(authorization, limit, offset)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .concatMap((playlistPaging) -> {
                        // If playlist items returned is max, do call
                        int itemCount = playlistPaging.getItems().size();
                        // The next offset is derived from the page's own offset plus its size, not
                        // from the offset argument.
                        if (itemCount != 0 && itemCount >= limit) {
                            return Observable.just(playlistPaging)
                                    .concatWith(getPlaylistResults(authorization, limit, playlistPaging.getOffset() + itemCount)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread()));
                        } else {
                            return Observable.just(playlistPaging);
                        }
                    });
    }

    public void getUserPlaylist(String accessToken, int limit, int offset, @Nullable String market,
                                final UserPlaylistCallback callback) {
        String authorization = "Bearer " + accessToken;

        // Pages are flattened into single playlists and collected, so the callback fires once
        // after the last page.
        Observable<List<Playlist>> playListObservable = getPlaylistResults(authorization, limit, offset)
                .concatMap(playlistPaging -> Observable.from(playlistPaging.getItems()))
                .toList();

        // The callback gets null if any page request fails, even if earlier pages arrived.
        playListObservable.subscribe(callback::onResult, e -> callback.onResult(null));
    }

    public void makePlaylist(String userId, String title, boolean isPublic, String accessToken,
                             final PlaylistCallback callback) {
        String authorization = "Bearer " + accessToken;
        // Only name and public are set; Gson serialises this object as the JSON body.
        final PlaylistPost playlist = new PlaylistPost();
        playlist.setName(title);
        playlist.setPublic(isPublic);

        Observable<Playlist> playListObservable = spotify.createPlaylist(playlist, userId, authorization, "application/json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        playListObservable.subscribe(callback::onResult, e -> callback.onResult(null));
    }

    /**
     * Add songs to an existing playlist
     */
    public void addTracksToPlaylist(RealmResults<RealmableMusic> songs, String userId, String playlistId,
                                    String accessToken, final TracksToPlaylistCallback callback) {
        // Nothing to add
        if (songs.size() == 0) {
            // Here the callback runs synchronously, before this method returns, unlike on the
            // request path.
            callback.onResult(true);
        } else {
            String authorization = "Bearer " + accessToken;

            // Build the string of uris
            StringBuilder trackUris = new StringBuilder();
            // For ids a and b, this builds "spotify:track:a,spotify:track:b," before the trim
            // below.
            for (int i = 0; i < songs.size(); i++) {
                trackUris.append("spotify:track:").append(songs.get(i).getTrackId()).append(",");
            }
            // Removes the trailing comma; the list is known to be non-empty here, so there is
            // always one to remove.
            trackUris.deleteCharAt(trackUris.length() - 1);

            spotify.addTracks(userId, playlistId, authorization, trackUris.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any failure of the POST is reported only as false, after logging.
                            LOGI(TAG, "ERROR", e);
                            callback.onResult(false);
                        }

                        @Override
                        public void onNext(Object o) {
                            // Any response body counts as success; onNext fires once for the
                            // single reply.
                            callback.onResult(true);
                        }
                    });
        }
    }

    /**
     * Same recursive paging as getPlaylistResults, but over a playlist's tracks, with the next
     * offset taken as page offset plus page size.
     */
    Observable<TrackPaging> trackFromPlaylistResults(String userId, String playlistId, String authorization,
                                                     int limit, int offset) {
        return spotify.tracksFromPlaylist(userId, playlistId, authorization, limit, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(trackPaging -> {
                    int itemCount = trackPaging.getItems().size();
                    // After getting results, call again if need to
                    if (itemCount != 0 && itemCount >= limit) {
                        return Observable.just(trackPaging)
                                .concatWith(trackFromPlaylistResults(userId, playlistId, authorization, limit, trackPaging.getOffset() + itemCount)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread()));
                    } else {
                        return Observable.just(trackPaging);
                    }
                });
    }

    public void getTracksFromPlaylist(String accessToken, String userId, String playlistId,
                                      TracksFromPlaylistCallback callback) {
        String authorization = "Bearer " + accessToken;

        // Pages of 10 from offset 0. Each playlist item wraps its track, and the map step unwraps
        // it, giving one list of Track in playlist order.
        Observable<List<Track>> tracks = trackFromPlaylistResults(userId, playlistId, authorization, 10, 0)
                .concatMap(playlistTrackPaging -> Observable.from(playlistTrackPaging.getItems()))
                .map(playlistTrack -> playlistTrack.getTrack())
                .toList();

        // Null is passed if any page request fails.
        tracks.subscribe(callback::onResult, e -> callback.onResult(null));
    }
    //endregion

    //region Callbacks
    public interface SearchCallback {
        /**
         * Called only for a successful search, with its tracks paging.
         */
        void onResult(Paging results);
    }

    public interface TrackCallback {
        /**
         * Receives null on an error status or a network failure.
         */
        void onResult(Track track);
    }

    public interface MixCallback {
        /**
         * Receives playable tracks only, possibly none, or null if the mix request fails.
         */
        void onResult(List<Track> tracks);
    }

    public interface UserCallback {
        /**
         * Receives null when the profile request fails.
         */
        void onResult(User user);
    }

    public interface UserPlaylistCallback {
        /**
         * Receives every playlist across all pages, or null if any page fails.
         */
        void onResult(List<Playlist> playlist);
    }

    public interface PlaylistCallback {
        /**
         * Receives the created playlist, or null on failure.
         */
        void onResult(Playlist playlist);
    }

    public interface TracksToPlaylistCallback {
        /**
         * true when there was nothing to add or the request succeeded; false on any request error.
         */
        void onResult(boolean isAdded);
    }

    public interface TracksFromPlaylistCallback {
        /**
         * Receives the unwrapped tracks of all pages, or null if any page fails.
         */
        void onResult(List<Track> tracks);
    }
    //endregion
}
