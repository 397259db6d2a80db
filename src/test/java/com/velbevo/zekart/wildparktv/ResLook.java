package com.velbevo.zekart.wildparktv;

// SCRATCH (resources helper): renders screens and dialogs to /tmp/res6/png; deleted after use.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.velbevo.zekart.wildparktv.dialogs.ChannelLockDialog;
import com.velbevo.zekart.wildparktv.dialogs.UpdateDialogFragment;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;
import com.velbevo.zekart.wildparktv.model.UpdateInfo;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.settings.SettingsPrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ResLook {

    static void png(View v, String name, int w, int h) throws Exception {
        new File("/tmp/res6/png").mkdirs();
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                h > 0 ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF808080);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/res6/png/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void dlg(String name, int h) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + name + " showing=" + d.isShowing());
        png(d.getWindow().getDecorView(), name, 340, h);
        d.dismiss();
    }

    @Test
    public void settings() throws Exception {
        Host.setUp();
        PreferencesUserData.writeSkippedUpdate(org.robolectric.RuntimeEnvironment.getApplication(), 68, "6.3.3");
        Activity a = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
        png(a.getWindow().getDecorView(), "settings_uk", 360, 640);
        a.findViewById(R.id.crd_lang).performClick();
        dlg("change_language", 0);
        a.findViewById(R.id.crd_change_pin).performClick();
        dlg("change_pin", 0);
        PreferencesUserData.writeLang(a, "en");
        Activity b = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
        png(b.getWindow().getDecorView(), "settings_en", 360, 640);
        PreferencesUserData.writeLang(a, "ru");
        Activity c = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
        png(c.getWindow().getDecorView(), "settings_ru", 360, 640);
    }

    @Test
    public void profileDialogs() throws Exception {
        Host.setUp();
        PreferencesUserData.writeLang(org.robolectric.RuntimeEnvironment.getApplication(), "en");
        AppCompatActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Host.idle();
        png(a.getWindow().getDecorView(), "profile", 360, 640);
        java.lang.reflect.Method m = ProfileActivity.class.getDeclaredMethod("showErrorIfTVBox");
        m.setAccessible(true);
        m.invoke(a);
        dlg("wrong_app", 640);
        ViewsDialogs.showErrorConnection(a, "Device is blocked");
        dlg("popup_error", 0);
        ViewsDialogs.showUserMessageDialog(a, "Hello from the operator");
        dlg("popup_user_message", 0);
        ViewsDialogs.showInfoPopup(a, "Title", "<b>Bold</b> info text");
        dlg("popup_info", 0);
        ViewsDialogs.showErrorConnectionToServer(a);
        dlg("error_connection", 640);
        ViewsDialogs.showLoader(a);
        dlg("loading", 0);
        ViewsDialogs.showSplash(a);
        dlg("splash", 640);
        new ChannelLockDialog(a, "x", null).show();
        dlg("lock_channel", 0);
        UpdateInfo info = new Gson().fromJson("{\"version\":68,\"version_name\":\"6.3.3\",\"required\":false}", UpdateInfo.class);
        UpdateDialogFragment.dismissFragment();
        UpdateDialogFragment f = UpdateDialogFragment.getInstance(info);
        f.show(a.getSupportFragmentManager(), "update");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        png(f.requireDialog().getWindow().getDecorView(), "update", 340, 0);
        UpdateDialogFragment.dismissFragment();

        int[] layouts = {R.layout.activity_profile, R.layout.profile_list_item, R.layout.remembered_program_layout,
                R.layout.remembered_program_list_item, R.layout.search_epg_fragment_layout, R.layout.epg_search_list_item,
                R.layout.channel_recycler_item, R.layout.epg_recycler_item, R.layout.message_recycler_item,
                R.layout.top10_recycler_item, R.layout.cast_view, R.layout.cast_epg_recycler_item, R.layout.dialog_no_activity};
        for (int id : layouts) {
            FrameLayout parent = new FrameLayout(a);
            View v = LayoutInflater.from(a).inflate(id, parent, false);
            String n = a.getResources().getResourceEntryName(id);
            System.out.println("INFLATED " + n + " " + v.getClass().getSimpleName());
            png(v, "L_" + n, 340, n.equals("cast_view") ? 600 : 0);
        }
    }
}
