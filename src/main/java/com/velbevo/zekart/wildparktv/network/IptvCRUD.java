/*
 * Wraps each server call the TV client makes in a Retrofit request that is queued asynchronously,
 * then applies the result to local state or the screen when the callback fires. Every request
 * sends the session id from MainActivity and a client type from ProfileActivity. Most instance
 * methods report through the MainActivity held in the field, while the two static methods use a
 * plain Context. Nearly every method records a start time before queueing and passes it to
 * handleResponseTime from its callbacks, which logs the elapsed milliseconds and reports slow
 * calls to analytics. Results reach callers through the three nested callback interfaces, invoked
 * from inside the Retrofit callbacks.
 */
package com.velbevo.zekart.wildparktv.network;

import android.content.Context;
import android.util.Log;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.PlayService;
import com.velbevo.zekart.wildparktv.ProfileActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.BookmarksDialogFragment;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;
import com.velbevo.zekart.wildparktv.model.Bookmarks;
import com.velbevo.zekart.wildparktv.model.ChannelPlay;
import com.velbevo.zekart.wildparktv.model.Epg;
import com.velbevo.zekart.wildparktv.model.EpgPrograms;
import com.velbevo.zekart.wildparktv.model.EpgSearch;
import com.velbevo.zekart.wildparktv.model.IptvMenu;
import com.velbevo.zekart.wildparktv.model.KeepAlive;
import com.velbevo.zekart.wildparktv.model.MessageData;
import com.velbevo.zekart.wildparktv.model.MessageDetails;
import com.velbevo.zekart.wildparktv.model.Messages;
import com.velbevo.zekart.wildparktv.model.ProgramDescription;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.model.ResponseModel;
import com.velbevo.zekart.wildparktv.model.Top10;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.singleton.EpgCache;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.DateUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;
import com.velbevo.zekart.wildparktv.utility.RemindController;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * No per-request state lives in fields; each method keeps its inputs and start time in final
 * locals captured by its anonymous callback, so one instance can have many requests in flight at
 * once.
 */
public class IptvCRUD {
    private static final String TAG = "IptvCRUD";
    /**
     * Every instance callback shows its toasts, dialogs and view updates through this activity,
     * read when the callback runs rather than when the request was made.
     */
    private final MainActivity mainActivity;

    /**
     * Only stores the activity; nothing is sent until one of the request methods is called.
     */
    public IptvCRUD(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    /**
     * Sends the reminder for one program to the server and, once that succeeds, mirrors the change
     * locally: removal by channel id and start timestamp, or addition of a new RemindData built
     * from the same four fields. The same endpoint serves both directions, and only
     * shouldBeRemoved decides the local action. The optional callback runs after the local change,
     * even when addReminder returned false.
     */
    public void updateReminderStateRequest(final RemindData remindData, final boolean shouldBeRemoved, final SuccessCallback callback) {

        // Taken before enqueue, so the logged time covers queueing, the network round trip and the
        // handler work done before handleResponseTime is called.
        long responseStart = System.currentTimeMillis();

        // The request carries only the session id, channel id, program start and client type; the
        // program name and end time from remindData are used only for the local entry.
        ApiUtils.getAPIService().setReminders(MainActivity.getUserPhpSessionId(), remindData.getChannelId(),
                remindData.getTimestampStart(), ProfileActivity.getClientType())
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                        try {
                            // When the helper reports a failed response, the reminder error toast
                            // is shown as well, and the timing is logged here because the return
                            // skips the call at the end of the method.
                            if (IptvUtils.showToastIfFailedResponse(mainActivity, response)) {
                                MessageUtil.showToast(mainActivity, R.string.error_reminders_message);
                                handleResponseTime(responseStart, "updateReminderStateRequest");
                                return;
                            }

                            if (shouldBeRemoved)
                                RemindController.removeReminder(remindData.getChannelId(), remindData.getTimestampStart());
                            else {
                                // addReminder reports through its boolean whether the local list
                                // accepted the entry; false only produces a toast, and no request
                                // is made to undo the server side.
                                if (!MainActivity.getRemindController().addReminder(new RemindData(remindData.getChannelId(), remindData.getProgramName(),
                                        remindData.getTimestampStart(), remindData.getTimestampEnd()))) {
                                    MessageUtil.showToast(mainActivity, R.string.error_reminders_message);
                                }
                            }

                            if (callback != null)
                                callback.postActions();

                        } catch (Exception e) {
                            // Any exception from the local update or from the callback lands here
                            // and is shown as an info popup with its message; the timing is still
                            // logged afterwards.
                            FirebaseUtils.recordException(e);
                            ViewsDialogs.showInfoPopup(mainActivity, mainActivity.getString(R.string.error), e.getLocalizedMessage());
                            Log.e(TAG, "Exception in updateReminderStateRequest:onResponse", e);
                        }
                        // Reached after both the normal path and a caught exception, but not after
                        // the early return for a failed response.
                        handleResponseTime(responseStart, "updateReminderStateRequest");
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {

                        // A network or conversion failure leaves the local reminders and the
                        // callback untouched.
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "updateReminderStateRequest");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in updateReminderStateRequest:onFailure", t);
                    }
                });
    }


    /**
     * Asks the server to change a channel's favorite state and, on success, adds or deletes the
     * channel locally according to shouldBeAdded; the request itself carries only the channel id,
     * not the direction. The optional callback runs after the local change.
     */
    public void toggleFavoriteStatus(final int channelId, final boolean shouldBeAdded, final SuccessCallback callback) {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().toggleFavoriteChannelStatus(MainActivity.getUserPhpSessionId(), channelId, ProfileActivity.getClientType())
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                        // A failed response returns before the local change, the callback and the
                        // timing log.
                        if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                            return;

                        if (shouldBeAdded) {
                            IptvUtils.addToFavorite(channelId, mainActivity);
                        } else {
                            IptvUtils.deleteFavorite(channelId, mainActivity);
                        }

                        if (callback != null)
                            callback.postActions();

                        // The timing log comes after the callback, so the time spent in
                        // postActions is included in the reported figure.
                        handleResponseTime(responseStart, "toggleFavoriteStatus");
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        // On failure neither the local favorites nor the callback are touched; the
                        // user gets a long no-network toast instead of the connection dialog.
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "toggleFavoriteStatus");
                        MessageUtil.showToastLong(mainActivity, R.string.error_no_network);
                        Log.w(TAG, "Exception in toggleFavoriteStatus:onFailure", t);
                    }
                });
    }


    /**
     * Follows the same pattern as the favorite toggle but for the locked-channel list, with no
     * callback: the server call takes only the channel id, and shouldBeLocked picks addToClosed or
     * deleteFromClosed after success.
     */
    public void toggleChannelLockStatus(final int channelId, final boolean shouldBeLocked) {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().changeChannelLockStatus(MainActivity.getUserPhpSessionId(),
                channelId, ProfileActivity.getClientType())
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                        // A failed response returns before the locked list changes and before the
                        // timing log.
                        if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                            return;

                        if (shouldBeLocked) {
                            IptvUtils.addToClosed(channelId, mainActivity);
                        } else {
                            IptvUtils.deleteFromClosed(channelId, mainActivity);
                        }

                        handleResponseTime(responseStart, "toggleChannelLockStatus");
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "toggleChannelLockStatus");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in toggleChannelLockStatus:onFailure", t);
                    }
                });
    }


    /**
     * Loads the program guide for one channel over the window given by DateUtils in seconds, and
     * stores the received items in the EpgCache singleton under channelId. The callback runs only
     * after that store, so the new data is already cached when it is called.
     */
    public void epgDataUpdateRequest(final int channelId, final SuccessCallback callback) {
        long responseStart = System.currentTimeMillis();

        // Both bounds are computed once, when the request is made, not when the response arrives.
        long timeFrom = DateUtils.getEpgStartSeconds();
        long timeUntil = DateUtils.getEpgEndSeconds();

        ApiUtils.getAPIService().getEpg(MainActivity.getUserPhpSessionId(), channelId,
                timeFrom, timeUntil, ProfileActivity.getClientType())
                .enqueue(new Callback<Epg>() {
                    @Override
                    public void onResponse(Call<Epg> call, Response<Epg> response) {

                        try {
                            if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                                return;

                            // A null body throws here and is caught below, which shows an error
                            // toast, skips the callback and still logs the timing.
                            EpgCache.getInstance().addEpg(response.body().getEpgItemList(), channelId);

                            if (callback != null)
                                callback.postActions();

                        } catch (Exception e) {
                            FirebaseUtils.recordException(e);
                            MessageUtil.showToastErrorRequest(mainActivity, e);
                            Log.w(TAG, "Exception in epgDataUpdateRequest:onResponse", e);
                        }
                        handleResponseTime(responseStart, "epgDataUpdateRequest");
                    }

                    @Override
                    public void onFailure(Call<Epg> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "epgDataUpdateRequest");
                        MessageUtil.showToastErrorRequest(mainActivity, t);
                        Log.w(TAG, "Exception in epgDataUpdateRequest:onFailure", t);
                    }
                });
    }


    /**
     * Fetches the stream details for a channel and hands the parsed body to callback. The client
     * type switches to the cast variant while casting is enabled. callback has no null check here,
     * so callers must pass one; an exception thrown inside it is caught and shown as a request
     * error toast.
     */
    public void getChannelPlayInfo(final int channelId, final HandleResponseCallback<ChannelPlay> callback) {
        long responseStart = System.currentTimeMillis();

        String clientType = PlayService.isCastEnable() ? ProfileActivity.getClientTypeCast() : ProfileActivity.getClientType();
        ApiUtils.getAPIService().getChannelPlayInfo(MainActivity.getUserPhpSessionId(), channelId, clientType)
                .enqueue(new Callback<ChannelPlay>() {
                    @Override
                    public void onResponse(Call<ChannelPlay> call, Response<ChannelPlay> response) {

                        // Failed responses go through riseDialogIfFailedResponse rather than the
                        // toast helper, and return before the timing is logged.
                        if (IptvUtils.riseDialogIfFailedResponse(mainActivity, response))
                            return;

                        try {
                            callback.handle(response.body());
                        } catch (Exception e) {
                            FirebaseUtils.recordException(e);
                            MessageUtil.showToastErrorRequest(mainActivity, e);
                            Log.w(TAG, "Exception in getChannelPlayInfo:onResponse", e);
                        }
                        handleResponseTime(responseStart, "getChannelPlayInfo");
                    }

                    @Override
                    public void onFailure(Call<ChannelPlay> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "getChannelPlayInfo");
                        MessageUtil.showToastLong(mainActivity, R.string.error_no_network);
                        Log.w(TAG, "Exception in getChannelPlayInfo:onFailure", t);
                    }
                });
    }


    /**
     * Reuses the play-info endpoint with channel id 0 and the normal client type, ignoring the
     * body and any failed status. Only the timing and failures are recorded, and nothing is ever
     * shown to the user.
     */
    public void sendStopPlaying() {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().getChannelPlayInfo(MainActivity.getUserPhpSessionId(), 0, ProfileActivity.getClientType())
                .enqueue(new Callback<ChannelPlay>() {
                    @Override
                    public void onResponse(Call<ChannelPlay> call, Response<ChannelPlay> response) {
                        handleResponseTime(responseStart, "sendStopPlaying");
                    }

                    @Override
                    public void onFailure(Call<ChannelPlay> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "sendStopPlaying");
                        Log.w(TAG, "Exception in sendStopPlaying:onFailure", t);
                    }
                });
    }


    /**
     * Requests the stream for a past program on playChannelId at playTime, then starts it on the
     * cast fragment or on the local player controller. isCastEnable is read twice: once to pick
     * the client type when sending, and again when the response arrives to pick where to play.
     */
    public void playProgramRequest(final int playChannelId, final long playTime) {
        long responseStart = System.currentTimeMillis();

        String clientType = PlayService.isCastEnable() ? ProfileActivity.getClientTypeCast() : ProfileActivity.getClientType();
        ApiUtils.getAPIService().getTimeshiftURL(MainActivity.getUserPhpSessionId(), playChannelId, playTime, clientType)
                .enqueue(new Callback<EpgPrograms>() {
                    @Override
                    public void onResponse(Call<EpgPrograms> call, Response<EpgPrograms> response) {

                        if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                            return;

                        // The same body is converted with toStreamData for whichever target is
                        // chosen, together with the channel id and time captured from the call.
                        EpgPrograms epgPrograms = response.body();
                        if (PlayService.isCastEnable()) {
                            mainActivity.getCastService().getFragment().playTimeshift(playChannelId, playTime, epgPrograms.toStreamData());
                        } else {
                            mainActivity.getPlayerController().playFromTimeshift(playChannelId, playTime, epgPrograms.toStreamData());
                        }

                        handleResponseTime(responseStart, "playProgramRequest");
                    }

                    @Override
                    public void onFailure(Call<EpgPrograms> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "playProgramRequest");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in playProgramRequest:onFailure", t);
                    }
                });
    }

    /**
     * Fetches the top-ten list and hands it straight to the category view. Only
     * NullPointerException is caught, and it is shown as an info popup; other exceptions thrown
     * from showTop10 leave onResponse without the timing log.
     */
    public void getTop10Callback() {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().getTop10(MainActivity.getUserPhpSessionId(), ProfileActivity.getClientType())
                .enqueue(new Callback<Top10>() {
                    @Override
                    public void onResponse(Call<Top10> call, Response<Top10> response) {

                        if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                            return;

                        try {
                            mainActivity.getCategoryView().showTop10(response.body());
                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            ViewsDialogs.showInfoPopup(mainActivity, mainActivity.getString(R.string.error), e.getLocalizedMessage());
                            Log.w(TAG, "Exception in getTop10Callback:onResponse", e);
                        }
                        handleResponseTime(responseStart, "getTop10Callback");
                    }

                    @Override
                    public void onFailure(Call<Top10> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "getTop10Callback");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in getTop10Callback:onFailure", t);
                    }
                });
    }


    /**
     * Fetches the user's bookmarks and either reports an empty list by toast or stores the list on
     * the activity and opens the bookmarks dialog. Emptiness is judged in two steps: first an
     * empty list, then a first entry whose channel id is empty or null. Entries after the first
     * are not inspected.
     */
    public void bookmarkListRequest() {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().getBookmarkList(MainActivity.getUserPhpSessionId(), ProfileActivity.getClientType())
                .enqueue(new Callback<Bookmarks>() {
                    @Override
                    public void onResponse(Call<Bookmarks> call, Response<Bookmarks> response) {

                        if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                            return;

                        try {
                            Bookmarks bookmarks = response.body();
                            // A null body or a null list throws here and is caught by the outer
                            // handler, which reports it as a request error.
                            if (bookmarks.getBookmarkDataList().isEmpty()) {
                                MessageUtil.showToast(mainActivity, R.string.empty_list);
                            } else {
                                //check if bookmarks list empty
                                try {
                                    // An empty or null channel id only shows the toast and
                                    // returns early, skipping the dialog and the timing.
                                    if (bookmarks.getBookmarkDataList().get(0).getChannelId().isEmpty()) {
                                        MessageUtil.showToast(mainActivity, R.string.empty_list);
                                        return;
                                    }
                                } catch (NullPointerException e) {
                                    // A null first entry raises NullPointerException here as well
                                    // and gets the same empty-list toast and early return.
                                    MessageUtil.showToast(mainActivity, R.string.empty_list);
                                    return;
                                }

                                // The list is stored on the activity before the dialog is created;
                                // the dialog's constructor receives only the activity, and the
                                // fragment is shown under the tag "bookmarks".
                                mainActivity.setBookmarksDataList(bookmarks.getBookmarkDataList());
                                BookmarksDialogFragment bookmarksDialogFragment = new BookmarksDialogFragment(mainActivity);
                                bookmarksDialogFragment.show(mainActivity.getSupportFragmentManager(), "bookmarks");
                            }
                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            MessageUtil.showToastErrorRequest(mainActivity, e);
                            Log.w(TAG, "Exception in bookmarkListRequest:onResponse", e);
                        }
                        handleResponseTime(responseStart, "bookmarkListRequest");
                    }

                    @Override
                    public void onFailure(Call<Bookmarks> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "bookmarkListRequest");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in bookmarkListRequest:onFailure", t);
                    }
                });
    }


    /**
     * Saves a bookmark for a channel at a time given in seconds. Success changes nothing locally
     * and shows nothing, and a failed response returns before the timing log.
     */
    public void setBookmarkRequest(final int bookmarkChannelId, final long bookmarkTimeSeconds) {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().setBookmarksPlay(MainActivity.getUserPhpSessionId(), bookmarkChannelId,
                bookmarkTimeSeconds, ProfileActivity.getClientType())
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                        if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                            return;

                        handleResponseTime(responseStart, "setBookmarkRequest");
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "setBookmarkRequest");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in setBookmarkRequest:onFailure", t);
                    }
                });
    }


    /**
     * Fetches the title and description of the program starting at programStartInSeconds on
     * channelId and shows them in an info popup. No start time is taken and handleResponseTime is
     * never called, so this request does not appear in the timing logs.
     */
    public void requestAndShowProgramDescription(final int channelId, final long programStartInSeconds) {

        ApiUtils.getAPIService().getDescriptionProgram(MainActivity.getUserPhpSessionId(), channelId,
                programStartInSeconds, ProfileActivity.getClientType())
                .enqueue(new Callback<ProgramDescription>() {
                    @Override
                    public void onResponse(Call<ProgramDescription> call, Response<ProgramDescription> response) {
                        if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                            return;
                        try {
                            ProgramDescription programDescription = response.body();
                            ViewsDialogs.showInfoPopup(mainActivity, programDescription.getTitle(), programDescription.getDescription());
                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            // A NullPointerException, such as one from a null body, becomes a
                            // no-info toast rather than an error dialog.
                            MessageUtil.showToast(mainActivity, R.string.no_info);
                            Log.w(TAG, "Exception in initData:onResponse", e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ProgramDescription> call, Throwable t) {
                        // Failure is recorded and logged only; the user sees no message.
                        FirebaseUtils.recordException(t);
                        Log.w(TAG, "Exception in initData:onFailure", t);
                    }
                });
    }


    /**
     * Fetches the message list and opens the message category only if at least one item has a
     * non-null subject; otherwise the no-message toast is shown.
     */
    public void getMessageCallback() {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().getMessages(MainActivity.getUserPhpSessionId(), ProfileActivity.getClientType())
                .enqueue(new Callback<Messages>() {
                    @Override
                    public void onResponse(Call<Messages> call, Response<Messages> response) {

                        if (IptvUtils.riseDialogIfFailedResponse(mainActivity, response))
                            return;

                        try {
                            // Example: items with subjects null and "Hello" set the flag on the
                            // second item and stop the loop. An empty list, or one where every
                            // subject is null, leaves the flag false. A null body or item list
                            // throws and is caught below.
                            boolean isMessageListNotEmpty = false;
                            for (MessageData messageData : response.body().getItems()) {
                                if (messageData.getSubject() != null) {
                                    isMessageListNotEmpty = true;
                                    break;
                                }
                            }
                            if (isMessageListNotEmpty)
                                mainActivity.getCategoryView().showMessageCategory(response.body());
                            else
                                MessageUtil.showToast(mainActivity, R.string.no_message);

                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            MessageUtil.showToastErrorRequest(mainActivity, e);
                            Log.w(TAG, "Exception in getMessageCallback:onResponse", e);
                        }
                        handleResponseTime(responseStart, "getMessageCallback");
                    }

                    @Override
                    public void onFailure(Call<Messages> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "getMessageCallback");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in getMessageCallback:onFailure", t);
                    }
                });
    }


    /**
     * Fetches one message by id and shows its subject, text and time in the description dialog.
     */
    public void getMessageInfoCallback(final int messageId) {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().getMessageInfo(MainActivity.getUserPhpSessionId(), messageId, ProfileActivity.getClientType())
                .enqueue(new Callback<MessageDetails>() {
                    @Override
                    public void onResponse(Call<MessageDetails> call, Response<MessageDetails> response) {

                        if (IptvUtils.riseDialogIfFailedResponse(mainActivity, response))
                            return;

                        try {
                            // The time is multiplied by the long literal 1000L, which makes the
                            // product a long: 1,700,000,000 becomes 1,700,000,000,000, a value an
                            // int product could not hold.
                            ViewsDialogs.showDescriptionMessage(mainActivity, response.body().getCurrentMessage().getSubject(),
                                    response.body().getCurrentMessage().getMessage(), (response.body().getCurrentMessage().getTime() * 1000L));
                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            MessageUtil.showToastErrorRequest(mainActivity, e);
                            Log.w(TAG, "Exception in getMessageInfoCallback:onResponse", e);
                        }
                        handleResponseTime(responseStart, "getMessageInfoCallback");
                    }

                    @Override
                    public void onFailure(Call<MessageDetails> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "getMessageInfoCallback");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in getMessageInfoCallback:onFailure", t);
                    }
                });
    }


    /**
     * Saves a channel order, given as the position string, with the category argument fixed at 0.
     * On success it shows a long toast naming the favorite category from IptvUtils. Only
     * NullPointerException is caught, for instance if getCategoryFavorite returns null, and the
     * timing is still logged after it.
     */
    public void saveSortCallback(String position) {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().setSortCategory(MainActivity.getUserPhpSessionId(), 0, position,
                ProfileActivity.getClientType())
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        try {
                            if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                                return;

                            MessageUtil.showToastLong(mainActivity, R.string.channel_order_saved, IptvUtils.getCategoryFavorite().getName());

                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            Log.w(TAG, "Exception in saveSortCallback:onResponse", e);
                        }
                        handleResponseTime(responseStart, "saveSortCallback");
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "saveSortCallback");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in saveSortCallback:onFailure", t);
                    }
                });
    }


    public void searchEpgRequest(String search, final HandleResponseCallback<EpgSearch> callback) {
        // The term is logged to analytics before sending, so it is counted even if the request
        // later fails.
        FirebaseUtils.logSearch(search);

        long responseStart = System.currentTimeMillis();

        // The two empty strings fill the remaining search parameters, so only the term itself
        // narrows the search.
        ApiUtils.getAPIService().searchEpg(MainActivity.getUserPhpSessionId(), search, "", "", ProfileActivity.getClientType())
                .enqueue(new Callback<EpgSearch>() {
                    @Override
                    public void onResponse(Call<EpgSearch> call, Response<EpgSearch> response) {

                        if (IptvUtils.showToastIfFailedResponse(mainActivity, response))
                            return;

                        // A null callback is allowed and simply drops the result; the timing is
                        // logged either way.
                        if (callback != null)
                            callback.handle(response.body());

                        handleResponseTime(responseStart, "searchEpgRequest");
                    }

                    @Override
                    public void onFailure(Call<EpgSearch> call, Throwable t) {
                        // Failures show no user message here and the callback is never called, so
                        // the caller gets no signal.
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "searchEpgRequest");
                        Log.w(TAG, "Exception in searchEpgRequest:onFailure", t);
                    }
                });
    }


    /**
     * Polls the keep-alive endpoint and passes the body to handleResponseCallback. failedCallback
     * is called only from onFailure, before the connection error dialog. A response rejected by
     * riseDialogIfFailedResponse calls neither callback. Either callback may be null.
     */
    public void keepAliveRequest(final HandleResponseCallback<KeepAlive> handleResponseCallback,
                                 final FailedCallback failedCallback) {

        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().getKeepAlive(MainActivity.getUserPhpSessionId(), ProfileActivity.getClientType())
                .enqueue(new Callback<KeepAlive>() {
                    @Override
                    public void onResponse(Call<KeepAlive> call, Response<KeepAlive> response) {

                        if (IptvUtils.riseDialogIfFailedResponse(mainActivity, response))
                            return;

                        try {
                            KeepAlive keepAlive = response.body();
                            if (handleResponseCallback != null)
                                handleResponseCallback.handle(keepAlive);
                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            MessageUtil.showToastErrorRequest(mainActivity, e);
                            Log.w(TAG, "Exception in keepAliveRequest:onResponse", e);
                        }
                        handleResponseTime(responseStart, "keepAliveRequest");
                    }

                    @Override
                    public void onFailure(Call<KeepAlive> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "keepAliveRequest");
                        if (failedCallback != null)
                            failedCallback.postActions();

                        ViewsDialogs.showErrorConnectionToServer(mainActivity);

                        Log.w(TAG, "Exception in keepAliveRequest:onFailure", t);
                    }
                });
    }

    /**
     * Shows the loader, fetches the menu for this session and for the device id read from
     * preferences, and rebuilds the category list from the body.
     */
    public void updateIptvMenu() {
        final long responseStart = System.currentTimeMillis();

        ViewsDialogs.showLoader(mainActivity);

        ApiUtils.getAPIService().getIpTvMenu(MainActivity.getUserPhpSessionId(),
                PreferencesUserData.readMwDeviceId(mainActivity), ProfileActivity.getClientType())
                .enqueue(new Callback<IptvMenu>() {

                    @Override
                    public void onResponse(Call<IptvMenu> call, Response<IptvMenu> response) {

                        // The loader is stopped on this failed-response branch, after a successful
                        // update and in onFailure, so each of those paths dismisses it.
                        if (IptvUtils.riseDialogIfFailedResponse(mainActivity, response)) {
                            ViewsDialogs.stopLoader();
                            return;
                        }

                        IptvUtils.updateCategoryList(response.body());

                        handleResponseTime(responseStart, "updateIptvMenu");
                        ViewsDialogs.stopLoader();
                    }

                    @Override
                    public void onFailure(Call<IptvMenu> call, Throwable t) {
                        // Failure only stops the loader and logs it; updateCategoryList is not
                        // called, so the current categories stay as they were.
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "updateIptvMenu");
                        ViewsDialogs.stopLoader();
                        Log.w(TAG, "Exception in updateIptvMenu:onFailure", t);
                    }
                });
    }


    /**
     * Sends a liveness confirmation. The raw ResponseBody is neither read nor checked, so any HTTP
     * status counts as done and only the timing is logged. Only a network failure shows the
     * connection error dialog.
     */
    public void confirmAlive() {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().confirmAlive(MainActivity.getUserPhpSessionId(), ProfileActivity.getClientType())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        handleResponseTime(responseStart, "confirmAlive");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "confirmAlive");
                        ViewsDialogs.showErrorConnectionToServer(mainActivity);
                        Log.w(TAG, "Exception in confirmAlive:onFailure", t);
                    }
                });
    }

    /**
     * A static method that runs from any Context: it pushes the saved language and the
     * skip-unavailable choice to the profile, then shows a success toast. The boolean choice is
     * sent as the string "1" when true and "0" when false. All messages go to the given context,
     * not to a MainActivity instance.
     */
    public static void updateProfileSettings(Context context) {
        long responseStart = System.currentTimeMillis();

        String language = PreferencesUserData.readLang(context);
        String chSkip = PreferencesUserData.readChoiceSkipUnavailable(context) ? "1" : "0";

        ApiUtils.getAPIService().updateProfile(MainActivity.getUserPhpSessionId(), language,
                chSkip, ProfileActivity.getClientType())
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        try {
                            if (IptvUtils.showToastIfFailedResponse(context, response))
                                return;

                            MessageUtil.showToastLong(context, R.string.profile_settings_updated);

                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            MessageUtil.showToastErrorRequest(context, e);
                            Log.w(TAG, "Exception in updateProfileSettings:onResponse", e);
                        }
                        handleResponseTime(responseStart, "updateProfileSettings");
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "updateProfileSettings");
                        // Failure shows the profile-settings error toast rather than the
                        // connection dialog used by most other requests.
                        MessageUtil.showToastLong(context, R.string.error_profile_settings);
                        Log.w(TAG, "Exception in updateProfileSettings:onFailure", t);
                    }
                });
    }


    /**
     * Changes the PIN on the server first and only then in ChannelLockService; the local update
     * runs only after a successful response. If updatePin returns false, the error toast is shown
     * and a "pin"/"change_error" event is logged, with no request made to revert the server side.
     */
    public static void updatePinCallback(final Context context, final String newPin) {
        long responseStart = System.currentTimeMillis();

        ApiUtils.getAPIService().updateUserPinCode(MainActivity.getUserPhpSessionId(), newPin,
                ProfileActivity.getClientType())
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                        try {
                            if (IptvUtils.showToastIfFailedResponse(context, response))
                                return;

                            if (ChannelLockService.updatePin(newPin))
                                MessageUtil.showToastLong(context, R.string.settings_pin_code_change_success);
                            else {
                                MessageUtil.showToastLong(context, R.string.settings_pin_code_change_error);
                                FirebaseUtils.logEvent("pin", "change_error");
                            }
                        } catch (NullPointerException e) {
                            FirebaseUtils.recordException(e);
                            MessageUtil.showToastErrorRequest(context, e);
                            Log.w(TAG, "Exception in updatePinCallBack:onResponse", e);
                        }
                        handleResponseTime(responseStart, "updatePinCallback");
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        FirebaseUtils.recordException(t);
                        handleResponseTime(responseStart, "updatePinCallback");
                        ViewsDialogs.showErrorConnectionToServer(context);
                        Log.w(TAG, "Exception in updatePinCallBack:onFailure", t);
                    }
                });
    }


    ///////////////////
    /////CALLBACKS/////
    //////////////////

    public interface SuccessCallback {
        /**
         * Called with no arguments after a request's success handling has updated local state;
         * every method that accepts one checks it for null first.
         */
        void postActions();
    }

    public interface FailedCallback {
        /**
         * Called only from keepAliveRequest's onFailure, before the connection error dialog is
         * shown.
         */
        void postActions();
    }

    /**
     * The bound means every body type passed through this callback, such as ChannelPlay, EpgSearch
     * and KeepAlive, must be a ResponseModel subtype for these methods to compile.
     */
    public interface HandleResponseCallback<T extends ResponseModel> {
        void handle(T response);
    }

    ///////////////
    //**UTILITY**//
    //////////////

    public static void handleResponseTime(long loadingStart, String methodName) {
        // The elapsed time runs from the caller's start stamp to now, so it includes any work the
        // callback did before calling this.
        long responseTime = System.currentTimeMillis() - loadingStart;
        Log.d(TAG, methodName + " took " + responseTime + " ms.");
        // Worked example: 6200 ms passes the first test and goes to logLongResponseTime with an
        // error log. 3000 ms fails it, passes the 2000 ms test and goes to logResponseTime with a
        // warning. 1500 ms gets only the debug line. Exactly 5000 or 2000 ms falls into the slower
        // tier because both tests use >=.
        if (responseTime >= 5000) {
            FirebaseUtils.logLongResponseTime(methodName, responseTime);
            String msg = methodName + " took a very long time.";
            Log.e(TAG, msg);
            // Slow calls are printed to standard error in addition to the Android log.
            System.err.println(msg);
        } else if (responseTime >= 2000) {
            FirebaseUtils.logResponseTime(methodName, responseTime);
            String msg = methodName + " took too much time.";
            Log.w(TAG, msg);
            System.err.println(msg);
        }
    }
}
