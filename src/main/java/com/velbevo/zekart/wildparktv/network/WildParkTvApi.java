package com.velbevo.zekart.wildparktv.network;

import com.velbevo.zekart.wildparktv.model.AuthResponse;
import com.velbevo.zekart.wildparktv.model.Bookmarks;
import com.velbevo.zekart.wildparktv.model.ChannelPlay;
import com.velbevo.zekart.wildparktv.model.Epg;
import com.velbevo.zekart.wildparktv.model.EpgPrograms;
import com.velbevo.zekart.wildparktv.model.EpgSearch;
import com.velbevo.zekart.wildparktv.model.IptvMenu;
import com.velbevo.zekart.wildparktv.model.KeepAlive;
import com.velbevo.zekart.wildparktv.model.MessageDetails;
import com.velbevo.zekart.wildparktv.model.Messages;
import com.velbevo.zekart.wildparktv.model.ProgramDescription;
import com.velbevo.zekart.wildparktv.model.ResponseModel;
import com.velbevo.zekart.wildparktv.model.Top10;
import com.velbevo.zekart.wildparktv.model.UpdateInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface WildParkTvApi {
    /**
     * Retrofit requires base URLs to end with a slash, or relative endpoint paths will not
     * resolve.
     */
    String BASE_API_URL = "https://media.host.example/";
    String UPDATE_API_URL = "https://updates.host.example/android/";
    String APK_NAME = "wptv-mobile.apk";

    /* -------------------- AUTHORIZATION -------------------- */

    /**
     * This is called to authorize the device (first step).
     *
     * @param macAddress - String that contains device MAC address
     * @return {@link Call<AuthResponse>} - POJO containing the authorized client request
     */
    @GET("ws_android/auth_stb.php")
    Call<AuthResponse> authStep1(
            @Query("mw_devid") String mw_id,
            @Query("hw_devid") String hw_id,
            @Query("mac") String macAddress,
            @Query("dev_data") String dev_data,
            @Query("client") String client
    );

    /**
     * Second authorization step, sent with the session cookie from step one.
     */
    @GET("ws_android/auth_stb.php")
    Call<AuthResponse> authStep2(
            @Header("Cookie") String PHPSESSID,
            @Query("hw_devid") String hw_id,
            @Query("mw_devid") String mw_id,
            @Query("new_profile_name") String new_profile_name,
            @Query("source_profile_id") String source_profile_id,
            @Query("client") String client

    );

    /**
     * This is called to setup the time-shifting current program feature of the application
     *
     * @param PHPSESSID        - Cookie that will identify the server to which authorized session is eastablished
     * @param channel_id       - The id of the channel which is requested
     * @param currentTimestamp - Timestamp of the requested program
     * @return {@link Call<EpgPrograms>} - POJO containing the epg programs dates
     */
    @GET("ws_android/ts_check.php")
    Call<EpgPrograms> getTimeshiftURL(
            @Header("Cookie") String PHPSESSID,
            @Query("channel_id") int channel_id,
            @Query("ts") long currentTimestamp,
            @Query("client") String client
    );

    /* -------------------- CHANNEL RELATED-------------------- */

    /**
     * This is called in order to get the IPTV menu of the authorized device.
     *
     * @param PHPSESSID  - Cookie that will identify the server to which authorized session is eastablished
     * @param mw_id      - Middleware device id
     * @return {@link Call<IptvMenu>} - POJO containing the IPTV menu
     */
    @GET("ws_android/get_IptvMenu.php")
    Call<IptvMenu> getIpTvMenu(
            @Header("Cookie") String PHPSESSID,
            @Query("mw_devid") String mw_id,
            @Query("client") String client
    );

    /**
     * This is called in order get to select and get info for a given channel.
     *
     * @param PHPSESSID - Cookie that will identify the server to which authorized session is eastablished
     * @param id       - Id number of the channel that will be played
     * @return {@link Call<ChannelPlay>} - POJO containing authorized channel info and server address to it
     */
    @GET("ws_android/get_channel_ip.php")
    Call<ChannelPlay> getChannelPlayInfo(
            @Header("Cookie") String PHPSESSID,
            @Query("id") int id,
            @Query("client") String client
    );

    /* -------------------- EPG RELATED -------------------- */

    /**
     * This is called in order to get the Epg information for given channel
     * in given time period.
     *
     * @param PHPSESSID  - Cookie that will identify the server to which authorized session is eastablished
     * @param channel_id - Id of the channel which epg info will be retrieved
     * @param startUT    - Start time for the requested epg
     * @param endUT      - End time for the requested epg
     * @return {@link Call<Epg>} - POJO containing epg programs and title and other related information
     */
    @GET("ws_android/get_epg_webtv.php")
    Call<Epg> getEpg(
            @Header("Cookie") String PHPSESSID,
            @Query("channel_id") int channel_id,
            @Query("startUT") long startUT,
            @Query("endUT") long endUT,
            @Query("client") String client
    );

    /**
     * The program is identified by channel plus its start timestamp, which is sent as ts.
     */
    @GET("ws_android/get_descr.php")
    Call<ProgramDescription> getDescriptionProgram(
            @Header("Cookie") String PHPSESSID,
            @Query("channel_id") int channelID,
            @Query("ts") long programStartInSeconds,
            @Query("client") String client
    );

    /**
     * This is called in order to get list of matching epg programs as result of search.
     *
     * @param PHPSESSID  - Cookie that will identify the server to which authorized session is eastablished
     * @param epgText    - Text to query the epg programs in.
     * @param channel_id - Value sent as the channel id filter
     * @param genre_id   - Value sent as the genre id filter
     * @return {@link Call<EpgSearch>} - POJO containing list of matched search results
     */
    @GET("ws_android/epg_search.php")
    Call<EpgSearch> searchEpg(
            @Header("Cookie") String PHPSESSID,
            @Query("text") String epgText,
            @Query("channel_id") String channel_id,
            @Query("genre_id") String genre_id,
            @Query("client") String client
    );

    /**
     * Returns the list shown in the most popular channels view.
     */
    @GET("ws_android/top10_channels.php")
    Call<Top10> getTop10(
            @Header("Cookie") String PHPSESSID,
            @Query("client") String client
    );

    /**
     * Same endpoint as updateUserPinCode; sending channel_id instead of newpass selects the lock
     * toggle.
     */
    @GET("ws_android/password.php")
    Call<ResponseModel> changeChannelLockStatus(
            @Header("Cookie") String PHPSESSID,
            @Query("channel_id") int id,
            @Query("client") String client
    );

    /**
     * Each call toggles the favorite state rather than setting it, so repeating the request undoes
     * it.
     */
    @GET("ws_android/favorites.php")
    Call<ResponseModel> toggleFavoriteChannelStatus(
            @Header("Cookie") String PHPSESSID,
            @Query("channel_id") int id,
            @Query("client") String client
    );

    /**
     * The same bookmarks endpoint serves both adding a bookmark and, with getlist=true, listing
     * them.
     */
    @GET("ws_android/bookmarks.php")
    Call<ResponseModel> setBookmarksPlay(
            @Header("Cookie") String PHPSESSID,
            @Query("channel_id") int id,
            @Query("ts") long ts,
            @Query("client") String client
    );

    /**
     * The getlist flag is fixed in the path; Retrofit appends the type_app query after it. The
     * client type is sent as type_app here, not as client.
     */
    @GET("ws_android/bookmarks.php?getlist=true")
    Call<Bookmarks> getBookmarkList(
            @Header("Cookie") String PHPSESSID,
            @Query("type_app") String client
    );

    /**
     * The sortfav string carries the new channel order for the given genre.
     */
    @GET("ws_android/favorites_sort.php")
    Call<ResponseModel> setSortCategory(
            @Header("Cookie") String PHPSESSID,
            @Query("genre_id") int id,
            @Query("sortfav") String sortfav,
            @Query("client") String client
    );

    /**
     * Sets a reminder for the program that starts at ts on the given channel.
     */
    @GET("ws_android/reminder.php")
    Call<ResponseModel> setReminders(
            @Header("Cookie") String PHPSESSID,
            @Query("channel_id") int id,
            @Query("ts") long ts,
            @Query("client") String client
    );

    /* -------------------- USER RELATED-------------------- */

    /**
     * This is called in order to update certain parameters of a user.
     *
     * @param PHPSESSID  - Cookie that will identify the server to which authorized session is eastablished
     * @param lang       - Language code
     * @param skip_video - Indicates whether unavailable video should be skipped or not
     * @return {@link Call<ResponseModel>} - POJO with the server response
     */
    @GET("ws_android/update_profile.php")
    Call<ResponseModel> updateProfile(
            @Header("Cookie") String PHPSESSID,
            @Query("language") String lang,
            @Query("skip_unavail") String skip_video,
            @Query("client") String client
    );

    /**
     * Shares password.php with changeChannelLockStatus; the newpass parameter distinguishes the
     * request.
     */
    @GET("ws_android/password.php")
    Call<ResponseModel> updateUserPinCode(
            @Header("Cookie") String PHPSESSID,
            @Query("newpass") String pinCode,
            @Query("client") String client
    );

    /**
     * Without message_id the endpoint returns the message list; getMessageInfo uses the same path
     * for one message.
     */
    @GET("ws_android/get_messages.php")
    Call<Messages> getMessages(
            @Header("Cookie") String PHPSESSID,
            @Query("client") String client
    );

    /* -------------------- MISC -------------------- */

    /**
     * This is called to keep a connected session alive by
     * regularly executed request containing the current session COOKIE PHPSESSID.
     *
     * @param PHPSESSID - Cookie that will identify the server to which authorized session is eastablished
     * @return {@link Call<ResponseBody>} - raw response body
     */
    @GET("ws_android/confirm_alive.php")
    Call<ResponseBody> confirmAlive(
            @Header("Cookie") String PHPSESSID,
            @Query("client") String client
    );

    /**
     * Distinct from confirmAlive: this path is keep-alive.php and its body is parsed into
     * KeepAlive.
     */
    @GET("ws_android/keep-alive.php")
    Call<KeepAlive> getKeepAlive(
            @Header("Cookie") String PHPSESSID,
            @Query("client") String client
    );

    /**
     * Same path as getMessages, but message_id selects a single message parsed as MessageDetails.
     */
    @GET("ws_android/get_messages.php")
    Call<MessageDetails> getMessageInfo(
            @Header("Cookie") String PHPSESSID,
            @Query("message_id") int message_id,
            @Query("client") String client
    );

    /* -------------------- Update file -------------------- */

    /**
     * This is called to get into the server files and check for the latest version available + its properties
     *
     * @return A {@link Call<UpdateInfo>} - POJO containing info about latest possible version and a link to install it
     */
    @GET("wptv-mobile.json")
    Call<UpdateInfo> getUpdate();
}
