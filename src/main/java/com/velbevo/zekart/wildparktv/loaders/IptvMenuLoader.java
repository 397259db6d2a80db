/*
 * Fetches the IPTV menu through a Retrofit request built once in the constructor from the auth
 * token, the stored mwDeviceId and the client type. Starting the loader shows a loading dialog,
 * then either delivers the cached menu again or forces a network load. Each forced load runs a
 * clone of that request asynchronously, caches a successful body, and delivers null on a null body
 * or a failure. Both response paths hide the dialog and report timing. Stopping cancels the
 * request, hides the dialog and reports the time since the last start.
 */
package com.velbevo.zekart.wildparktv.loaders;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.Loader;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.ProfileActivity;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;
import com.velbevo.zekart.wildparktv.model.IptvMenu;
import com.velbevo.zekart.wildparktv.network.ApiUtils;
import com.velbevo.zekart.wildparktv.network.IptvCRUD;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Custom Loader {@link IptvMenu} used to download the IPTV Menu
 */
public class IptvMenuLoader extends Loader<IptvMenu> {

    private static final String TAG = IptvMenuLoader.class.getSimpleName();

    /**
     * Time of the most recent onStartLoading, which onStopLoading uses to report how long the
     * loader was active; it stays 0 until the first start.
     */
    long loadStartedAt = 0;


    /**
     * Template request that is never executed itself: a Retrofit Call can run only once, so each
     * forced load runs a fresh clone of it.
     */
    private final Call<IptvMenu> call;
    private final Context context;


    /**
     * Last successful menu, kept across restarts so onStartLoading can deliver it without another
     * request; it stays null until a body with an empty error message arrives.
     */
    private IptvMenu iptvMenu;

    public IptvMenuLoader(Context context, String authToken) {
        super(context);
        this.context = context;
        // Read once here, so a device id changed later in preferences is not picked up by this
        // loader instance.
        String mwDeviceId = PreferencesUserData.readMwDeviceId(context);
        call = ApiUtils
                .getAPIService()
                .getIpTvMenu(
                        authToken,
                        mwDeviceId,
                        ProfileActivity.getClientType()
                );



    }

    @Override
    protected void onStartLoading() {
        loadStartedAt = System.currentTimeMillis();
        ViewsDialogs.showLoader(context);
        // A cached menu skips the network entirely; only the first start, or a start after nothing
        // was cached, triggers forceLoad.
        if (iptvMenu != null) {
            deliverResult(iptvMenu);
        } else {
            forceLoad();
        }
        super.onStartLoading();
    }



    @Override
    protected void onForceLoad() {
        // Captured per request, so the reported response time covers only this call, apart from
        // loadStartedAt.
        final long time = System.currentTimeMillis();
        final Call<IptvMenu> forceLoadCall = call.clone();
        forceLoadCall.enqueue(new Callback<IptvMenu>() {
            @Override
            public void onResponse(Call<IptvMenu> call, Response<IptvMenu> response) {

                try {
                    // Any non-2xx response also gives a null body, so that case lands here and
                    // delivers null, as a failure does.
                    if (response.body() == null) {
                        FirebaseUtils.logEvent("iptv_loader_error", "null body");
                        deliverResult(null);
                    } else {
                        // Only a body whose error message is empty counts as success and is
                        // cached; a body with a message is logged and shown as a connection error
                        // instead.
                        if (response.body().getErrorMsg().isEmpty()){ // No Errors
                            iptvMenu = response.body();
                            deliverResult(iptvMenu);
                        } else {
                            FirebaseUtils.logEvent("iptv_loader_error", response.body().getErrorMsg());
                            ViewsDialogs.showErrorConnection(getContext(), response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    FirebaseUtils.recordException(e);
                    Log.e(TAG, "Exception in onForceLoad:onResponse", e);
                }

                // Reached after the try block even when an exception was caught, so the dialog is
                // hidden and timing reported on every response.
                ViewsDialogs.stopLoader();
                IptvCRUD.handleResponseTime(time, "onForceLoad");
            }

            @Override
            public void onFailure(Call<IptvMenu> call, Throwable throwable) {
                FirebaseUtils.recordException(throwable);
                Log.w(TAG, "Exception in onForceLoad:onFailure", throwable);
                deliverResult(null);
                IptvCRUD.handleResponseTime(time, "onForceLoad");
                ViewsDialogs.stopLoader();
            }
        });
    }

    @Override
    protected void onStopLoading() {
        call.cancel();
        ViewsDialogs.stopLoader();
        super.onStopLoading();
        // Uses loadStartedAt, so the figure spans from the last start to this stop rather than a
        // single request.
        IptvCRUD.handleResponseTime(loadStartedAt, "IPTV Menu Loader");
    }
}
