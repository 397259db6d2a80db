/*
 * Lists device profiles by name with a 1-based number and, when one is tapped, asks for a new
 * profile name in a dialog before sending the second authentication step to the server. The click
 * stores the tapped row's source profile id in a field, and the dialog's OK handler later reads
 * that field, so the two steps share adapter state. The request is sent asynchronously through
 * Retrofit with the session id from MainActivity, the device id, the stored MwDeviceId and the
 * client type. A registered response hands control to ProfileActivity to start the main screen,
 * and errors show a connection error dialog.
 */
package com.velbevo.zekart.wildparktv.adapters;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.ProfileActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;
import com.velbevo.zekart.wildparktv.model.AuthResponse;
import com.velbevo.zekart.wildparktv.model.ProfileDevice;
import com.velbevo.zekart.wildparktv.network.ApiUtils;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.utility.DeviceId;
import com.velbevo.zekart.wildparktv.utility.ExitFromApp;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticateAdapter extends RecyclerView.Adapter<AuthenticateAdapter.ViewHolder> {

    private static final String TAG = "AuthenticateAdapter";

    private final LayoutInflater inflater;

    private final List<ProfileDevice> profileList;

    /**
     * Holds the last accepted name; it is set just before the request is sent.
     */
    private String profileName = "";

    /**
     * Written by a row click and read when OK is pressed; each click overwrites it, so it holds
     * the id of the most recently tapped row.
     */
    private String sourceProfileId;

    private final ProfileActivity profileActivity;


    public AuthenticateAdapter(ProfileActivity profileActivity, List<ProfileDevice> profileList) {

        this.inflater = LayoutInflater.from(profileActivity);
        this.profileList = profileList;
        this.profileActivity = profileActivity;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.profile_list_item, parent, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {


        holder.txtProfileName.setText(profileList.get(position).getProfileName());
        // Numbering starts at 1, so position 0 shows "1".
        holder.txtProfileOrderNumber.setText(String.valueOf(position + 1));

        holder.linearLayoutProfile.setOnClickListener(v1 -> {

            // Stored before the dialog opens because the OK handler reads this field, not the row.
            sourceProfileId = profileList.get(position).getSourceProfileId();

            showInputDialog(position);
        });

    }

    @Override
    public int getItemCount() {
        return profileList.size();
    }


    /**
     * The buttons get null listeners in the builder and their own click listeners after show().
     * This keeps the dialog open when OK is pressed with a short name, which the default listener
     * would not do. getButton returns the buttons only once the dialog is shown, hence this order.
     */
    public void showInputDialog(int listPosition) {

        EditText etName = new EditText(profileActivity);
        etName.setInputType(InputType.TYPE_CLASS_TEXT);

        final AlertDialog dialog = new AlertDialog.Builder(profileActivity)
                .setView(etName)
                .setTitle(profileActivity.getString(R.string.select_profile_name))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Touching outside cannot close the dialog, so the user must choose OK or Cancel.
        dialog.setCanceledOnTouchOutside(false);
        Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancelBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        okBtn.setOnClickListener(view -> {

            // Require a name of at least 3 characters
            if (etName.getText().length() < 3) {
                // A short name is cleared and the error shown as a small-font hint; for example
                // "ab" is rejected and "abc" is accepted.
                etName.getText().clear();
                etName.setHint(Html.fromHtml("<small>" + profileActivity.getString(R.string.error_search_epg_length) + "</small>"));

            } else {
                profileName = etName.getText().toString();
                dialog.dismiss();


                // If Select profile 0, no need to replace the profile id
                if (listPosition == 0)
                    updateProfile(profileActivity, "0", profileName);
                else
                    updateProfile(profileActivity, sourceProfileId, profileName);
            }
        });
        cancelBtn.setOnClickListener(view -> {

            // With an empty profile list, cancelling closes the whole app instead of just the
            // dialog.
            if (profileList.isEmpty()) ExitFromApp.closeApp(profileActivity);
            else dialog.dismiss();

        });


    }


    /**
     * The parameter shadows the field of the same name; for the first row the caller passes "0"
     * instead of the stored id.
     */
    private void updateProfile(Context context, String sourceProfileId, String profileName) {

        String sourceMwMediaDeviceId = PreferencesUserData.readMwDeviceId(context);

        ApiUtils.getAPIService().authStep2(MainActivity.getUserPhpSessionId(),
                DeviceId.returnDeviceId(context),
                sourceMwMediaDeviceId,
                profileName,
                sourceProfileId,
                ProfileActivity.getClientType()).enqueue(new Callback<AuthResponse>() {

            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {

                try {
                    // When this helper returns true, the callback stops here.
                    if (IptvUtils.riseDialogIfFailedResponse(context, response))
                        return;

                    // A missing body makes isRegistered throw, and the catch below turns that into
                    // the connection error dialog.
                    AuthResponse authResponse = response.body();

                    // When not registered nothing more happens, and the name dialog is already
                    // closed.
                    if (authResponse.isRegistered()) {

                        FirebaseUtils.logEvent(FirebaseAnalytics.Event.SIGN_UP);
                        profileActivity.startMainActivity(authResponse);

                    }
                } catch (Exception e) {

                    // Any exception while handling the response, including one from
                    // startMainActivity, shows the error dialog, is recorded and is logged.
                    ViewsDialogs.showErrorConnectionToServer(context);

                    FirebaseUtils.recordException(e);
                    Log.w(TAG, "Exception in updateProfile:onResponse", e);
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {

                // Covers network failures and other errors raised before any response arrives.
                FirebaseUtils.recordException(t);
                ViewsDialogs.showErrorConnectionToServer(context);
                Log.w(TAG, "Exception in updateProfile:onFailure", t);
            }
        });
    }


    /**
     * Holds the name, number and clickable container views of one profile row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView txtProfileName;
        final TextView txtProfileOrderNumber;
        final LinearLayout linearLayoutProfile;


        ViewHolder(View view) {
            super(view);

            txtProfileName = view.findViewById(R.id.txt_mw_device_profile_name);
            txtProfileOrderNumber = view.findViewById(R.id.txt_number_profiles);
            linearLayoutProfile = view.findViewById(R.id.lnr_profile);

        }
    }
}
