/*
 * Builds the main screen and creates the player, channel, lock, cast, keep-alive and reminder
 * parts, handing each this activity and exposing them through getters. onCreate reads the launch
 * intent's extras, wires the channel filter and starts a one-shot loader whose menu fills the
 * categories and may offer the last channel. Options menu items, voice recognition results and
 * CastFragment commands are each routed to IptvCRUD, PlayService, PlayerController or
 * CategoryView. The last-channel offer and voice play go through playChannelAfterPin, which asks
 * for the PIN on closed channels. Lifecycle and orientation changes are forwarded to the cast
 * service, the player views and the keep-alive task.
 */
package com.velbevo.zekart.wildparktv;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.velbevo.zekart.wildparktv.adapters.ActualReminderAdapter;
import com.velbevo.zekart.wildparktv.cast.CastFragment;
import com.velbevo.zekart.wildparktv.cast.CastService;
import com.velbevo.zekart.wildparktv.cast.EpgDataService;
import com.velbevo.zekart.wildparktv.dialogs.EpgSearchDialog;
import com.velbevo.zekart.wildparktv.dialogs.RemindDialogFragment;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;
import com.velbevo.zekart.wildparktv.loaders.IptvMenuLoader;
import com.velbevo.zekart.wildparktv.model.BookmarkData;
import com.velbevo.zekart.wildparktv.model.Category;
import com.velbevo.zekart.wildparktv.model.IptvMenu;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.network.IptvCRUD;
import com.velbevo.zekart.wildparktv.player.CategoryView;
import com.velbevo.zekart.wildparktv.player.PlayerController;
import com.velbevo.zekart.wildparktv.player.PlayerFullScreenView;
import com.velbevo.zekart.wildparktv.player.PlayerStandardView;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.settings.SettingsPrefActivity;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.ExitFromApp;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.KeepAliveService;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;
import com.velbevo.zekart.wildparktv.utility.RemindController;
import com.velbevo.zekart.wildparktv.utility.SystemUtility;

import java.util.ArrayList;
import java.util.List;

import voicerecognition.bloomfilter.Filters;

/**
 * Main screen: creates the player, channel, lock, cast, keep-alive and reminder parts, loads the
 * IPTV menu and offers the navigation to every section.
 */
public class MainActivity extends AppCompatActivity implements CastFragment.OnCommandListener, LoaderManager.LoaderCallbacks<IptvMenu> {
    /**
     * Identifies the single loader used for the first menu load; onLoadFinished destroys it by
     * this id.
     */
    private static final int IPTV_MENU_LOADER_ID = 0;
    /**
     * onActivityResult checks this code to tell the speech recogniser's result apart from any
     * other result.
     */
    private static final int VOICE_REQUEST_CODE = 1;

    /**
     * EPG date words of the voice command, by date tab: tab 2 is today (see ExoEpgController).
     */
    private static final String[][] EPG_DAY_WORDS = {
            {"позавчера", "позавчора", "2 days ago"},
            {"вчера", "вчора", "yesterday"},
            {"сегодня", "сьогодні", "today"}};

    /**
     * onCreateLoader passes its value at that moment to IptvMenuLoader, so it must be set before
     * the loader is created.
     */
    private static String userPhpSessionId;
    /**
     * Replaced on each onCreate and exposed statically through getRemindController;
     * readIntentExtras fills it with the reminders passed in the intent.
     */
    private static RemindController remindController;
    /**
     * Read from the R.bool.isTablet resource in onCreate, so it follows the resource qualifiers of
     * the configuration at that time.
     */
    private static boolean isTablet;

    /**
     * Each part is created once in onCreate with this activity, kept for the activity's lifetime
     * and handed out through the getters at the end.
     */
    private IptvCRUD iptvCRUD;
    private PlayService playService;
    private ChannelLockService channelLockService;
    private PlayerStandardView playerStandardView;
    private PlayerFullScreenView playerFullScreenView;
    private PlayerController playerController;
    private CategoryView categoryView;
    private CastService castService;
    private KeepAliveService keepAliveService;

    /**
     * Starts with an empty ActualReminderAdapter and is exposed through
     * getRecyclerActualReminders.
     */
    private RecyclerView rvReminderList;
    private FrameLayout frame_cast;
    private TextView txt_marquee;

    /**
     * Starts empty, so it is non-null until setBookmarksDataList replaces the whole list.
     */
    private List<BookmarkData> bookmarksDataList = new ArrayList<>();
    /**
     * Set only by setSortButtonVisible; onPrepareOptionsMenu shows no sort button while it is
     * false.
     */
    private boolean sortButtonVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale it sets is in place when the layout's strings
        // are inflated.
        SystemUtility.setLocaleFromSettings(this);
        setContentView(R.layout.activity_main);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        rvReminderList = findViewById(R.id.rvReminderList);
        frame_cast = findViewById(R.id.frame_cast);
        txt_marquee = findViewById(R.id.txt_marquee);
        // Held only locally; the watcher added below is the only use it needs.
        EditText edt_filter = findViewById(R.id.edt_filter);

        // Order matters: PlayerController reads both player views, and its EPG controller reads
        // the standard view.
        iptvCRUD = new IptvCRUD(this);
        playService = new PlayService(this);
        channelLockService = new ChannelLockService(this);
        playerStandardView = new PlayerStandardView(this);
        playerFullScreenView = new PlayerFullScreenView(this);
        playerController = new PlayerController(this);
        categoryView = new CategoryView(this);
        castService = new CastService(this);
        keepAliveService = new KeepAliveService(this);
        remindController = new RemindController(this);

        rvReminderList.setLayoutManager(new LinearLayoutManager(this));
        rvReminderList.setAdapter(new ActualReminderAdapter(this, new ArrayList<>()));

        // Runs after every part exists, because it writes to remindController and to
        // CategoryView's static flag.
        readIntentExtras();

        edt_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-filters the current category with the whole text, not only the
                // changed characters; a cleared field passes an empty string.
                categoryView.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // initLoader reuses a live loader with this id and only otherwise calls onCreateLoader;
        // the result arrives in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(IPTV_MENU_LOADER_ID, null, this);
        // Started last, once every part exists; onDestroy stops it again.
        keepAliveService.callKeepAliveTask();
    }

    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        Intent intent = getIntent();

        // The extra is assumed to be an ArrayList of RemindData, hence the unchecked suppression;
        // a missing extra gives null and the controller's list is left as it is.
        ArrayList<RemindData> reminderList = (ArrayList<RemindData>) intent.getSerializableExtra("reminderList");
        if (reminderList != null) {
            remindController.updateRemindDataList(reminderList);
        }

        // The profile's flag wins over the stored setting, so both are brought in line with it.
        boolean skipUnavailable = intent.getBooleanExtra("skipUnavailable", PreferencesUserData.readChoiceSkipUnavailable(this));
        // The field is static, so the value applies to every CategoryView, not only the one this
        // activity holds.
        CategoryView.skipUnavailable = skipUnavailable;
        PreferencesUserData.writeChoiceSkipUnavailableChannels(this, skipUnavailable);

        // A null or empty "demo" extra shows no popup; any other text is shown under the promo
        // title.
        String promo = intent.getStringExtra("demo");
        if (promo != null && !promo.isEmpty()) {
            ViewsDialogs.showInfoPopup(this, getString(R.string.main_promo_title), promo);
        }
    }

    /**
     * Loader callbacks: the first IPTV menu load.
     */
    @NonNull
    @Override
    public Loader<IptvMenu> onCreateLoader(int id, @Nullable Bundle args) {
        // The session id is read when the loader is created, so a later setUserPhpSessionId does
        // not reach this loader.
        return new IptvMenuLoader(this, userPhpSessionId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<IptvMenu> loader, IptvMenu iptvMenu) {
        if (iptvMenu == null) {
            // A failed load delivers null.
            ViewsDialogs.showErrorConnectionToServer(this);
            return;
        }
        // Only the first load goes through the loader; later updates come from
        // IptvCRUD.updateIptvMenu, so the loader must not deliver its cached menu on the next start.
        LoaderManager.getInstance(this).destroyLoader(IPTV_MENU_LOADER_ID);

        // The menu goes to IptvUtils first, since onCreateOptionsMenu and the voice Filters read
        // categories and the menu from IptvUtils, not from this argument.
        IptvUtils.updateCategoryList(iptvMenu);
        // A fresh menu has just been applied, so the stale flag that onRestart checks is cleared.
        PreferencesUserData.writeNeedToUpdateIptvMenu(this, false);
        // The first category in server order is shown on start; get(0) needs the list to hold at
        // least one category.
        categoryView.initCategory(iptvMenu.getCategoryList().get(0));
        // The offer comes after the first category is shown, so cancelling it leaves that category
        // on screen.
        offerLastChannel();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<IptvMenu> loader) {
    }

    private void offerLastChannel() {
        // A stored id of 0 means no channel was saved; in that case, or with the offer turned off,
        // no dialog appears.
        final int lastChannelId = PreferencesUserData.readLastPlayingChannel(this);
        if (!PreferencesUserData.readChoiceOpenLastPlayChannel(this) || lastChannelId == 0) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.main_last_channel_title)
                .setMessage(IptvUtils.getNameFromId(lastChannelId))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    FirebaseUtils.logEvent("last_channel", "Play");
                    // The stored category is opened before the channel plays, replacing the first
                    // category shown by onLoadFinished.
                    categoryView.initCategory(PreferencesUserData.readLastPlayingCategory(this));
                    playChannelAfterPin(lastChannelId);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Closed channels are played only after the PIN, as a channel tap does.
     */
    public void playChannelAfterPin(int channelId) {
        // The play step is a callback, so a closed channel starts only if requestPinAndProceed
        // runs it; open channels play at once.
        if (IptvUtils.isClosedChannel(channelId))
            channelLockService.requestPinAndProceed(() -> playService.playLive(channelId));
        else
            playService.playLive(channelId);
    }

    /**
     * Options menu: categories, the navigation items and the favourites sort buttons.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // The category list is there only after the first menu load.
        if (IptvUtils.getCategoryList() != null) {
            SubMenu categories = menu.findItem(R.id.nav_categories).getSubMenu();
            for (Category category : IptvUtils.getCategoryList()) {
                // The category id becomes the item id and group_categories marks the item, which
                // lets onOptionsItemSelected tell categories from the fixed items; if the menu is
                // built before the first load, categories appear only once the menu is built
                // again, as after invalidateOptionsMenu.
                categories.add(R.id.group_categories, category.getId(), Menu.NONE, category.getName());
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // At most one of the two buttons shows: action_sort outside sort mode, action_save_sort
        // inside it, and neither while sortButtonVisible is false.
        menu.findItem(R.id.action_sort).setVisible(sortButtonVisible && !CategoryService.isSortMode());
        menu.findItem(R.id.action_save_sort).setVisible(sortButtonVisible && CategoryService.isSortMode());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Navigation items switch lock mode (nav_lock) or leave it (any other).
        if (item.getGroupId() == R.id.group_nav || item.getGroupId() == R.id.group_categories) {
            categoryView.checkLockModeNavItem(id);
        }

        if (item.getGroupId() == R.id.group_categories) {
            // The item id is the category id that onCreateOptionsMenu gave the item.
            FirebaseUtils.logEvent("nav", "Category " + id);
            categoryView.initCategory(id);
        } else if (id == R.id.nav_top10) {
            iptvCRUD.getTop10Callback();
        } else if (id == R.id.nav_bookmarks) {
            iptvCRUD.bookmarkListRequest();
        } else if (id == R.id.nav_messages) {
            iptvCRUD.getMessageCallback();
        } else if (id == R.id.nav_reminders) {
            showReminderDialog();
        } else if (id == R.id.nav_epg_search) {
            new EpgSearchDialog(this).show(getSupportFragmentManager(), "epg_search");
        } else if (id == R.id.action_sort) {
            // Only the flag changes here; invalidateOptionsMenu makes onPrepareOptionsMenu swap
            // action_sort for action_save_sort.
            CategoryService.setSortMode(true);
            invalidateOptionsMenu();
        } else if (id == R.id.action_save_sort) {
            // The adapter's channel order is read before leaveSortMode removes the drag helper, so
            // the saved order is the one the user dragged.
            iptvCRUD.saveSortCallback(categoryView.getChannelAdapter().getChannelsId());
            leaveSortMode();
        } else if (id == R.id.action_voice) {
            startVoiceRecognition();
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsPrefActivity.class));
        } else if (id == R.id.action_exit) {
            ExitFromApp.closeApp(this);
        } else {
            // Items not handled above go to the superclass, which decides the return value.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void leaveSortMode() {
        // Saves nothing: only the action_save_sort branch sends the order, and it does so before
        // calling this.
        CategoryService.setSortMode(false);
        categoryView.removeItemTouchHelper();
        invalidateOptionsMenu();
    }

    /**
     * Voice commands: the recogniser's phrases go to Filters, and each command runs through the
     * same code as its menu item or player control.
     */
    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form recognition, since Filters matches the returned phrases itself against the
        // current menu.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intent, VOICE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Devices without a speech recogniser throw here; the error is recorded and a toast is
            // shown instead of a crash.
            FirebaseUtils.recordException(e);
            MessageUtil.showToast(this, R.string.main_voice_unavailable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled recognition return without any action.
        if (requestCode != VOICE_REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }
        // All candidate phrases from the recogniser go to Filters and, for a date command, to
        // selectEpgDay.
        ArrayList<String> voiceList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // A new Filters is built for each result over the current menu, so it sees the categories
        // of the latest load.
        Filters filters = new Filters(IptvUtils.getIptvMenu());
        // The found channel, time and category are read afterwards from this same filters object.
        int command = filters.getRecognizeCommand(voiceList);
        FirebaseUtils.logEvent("voice", Filters.retrieveCommandName(command));

        switch (command) {
            case Filters.KEYCODE_MEDIA_PLAY:
                // A channel id above 0 means a channel was found; 0 or below shows the
                // not-recognised toast.
                if (filters.getFindChannelID() > 0)
                    playChannelAfterPin(filters.getFindChannelID());
                else
                    MessageUtil.showToast(this, R.string.main_voice_not_recognized);
                break;
            case Filters.KEYCODE_MEDIA_PAUSE:
                // pauseResume toggles, so each branch checks the state first: a pause command on a
                // paused player does nothing instead of resuming.
                if (!playerController.isPaused()) playerController.pauseResume();
                break;
            case Filters.KEYCODE_MEDIA_PLAY_AFTER_PAUSE:
                if (playerController.isPaused()) playerController.pauseResume();
                break;
            case Filters.KEYCODE_MEDIA_REWIND:
                // A time of 0 means no amount was found, so the player's own rewind step is used;
                // otherwise the amount goes to playShiftedBy as a negative shift in milliseconds.
                if (filters.getFindTime() == 0) playerController.rewind();
                else playShiftedBy(-filters.getFindTime());
                break;
            case Filters.KEYCODE_MEDIA_FAST_FORWARD:
                if (filters.getFindTime() == 0) playerController.fastForward();
                else playShiftedBy(filters.getFindTime());
                break;
            case Filters.KEYCODE_VOLUME_UP:
                playerController.volumeUp();
                break;
            case Filters.KEYCODE_VOLUME_DOWN:
                playerController.volumeDown();
                break;
            case Filters.KEYCODE_MUTE:
                // Like pause and play, mute and unmute check the state before toggling, so a
                // repeated command does not invert it.
                if (!playerController.isMuted()) playerController.toggleMuted();
                break;
            case Filters.KEYCODE_UNMUTE:
                if (playerController.isMuted()) playerController.toggleMuted();
                break;
            case Filters.KEYCODE_CATEGORY:
                categoryView.initCategory(filters.getFindCategoryID());
                break;
            case Filters.KEYCODE_TOP10:
                iptvCRUD.getTop10Callback();
                break;
            case Filters.KEYCODE_BOOKMARKS_TIMESHIFT:
                iptvCRUD.bookmarkListRequest();
                break;
            case Filters.KEYCODE_MESSAGES:
                iptvCRUD.getMessageCallback();
                break;
            case Filters.KEYCODE_REMINDERS:
                showReminderDialog();
                break;
            case Filters.KEYCODE_DATE_EPG:
                // Uses the raw phrases rather than a Filters value to choose the date tab.
                selectEpgDay(voiceList);
                break;
            case Filters.KEYCODE_PREVIOUS_WATCHED:
                int previousChannelId = CategoryService.getPreviousChannelIdInCurrentCategory(this);
                // -1 means there is no previous channel in the current category, and nothing
                // plays.
                if (previousChannelId != -1) playService.playLive(previousChannelId);
                break;
            default:
                // Any other command value shows the not-recognised toast.
                MessageUtil.showToast(this, R.string.main_voice_not_recognized);
        }
    }

    /**
     * Plays the playing channel shifted by the given milliseconds from the live or the record
     * position; a target at or after now plays live.
     */
    private void playShiftedBy(long deltaMillis) {
        // A shift needs a running player on a channel with DVR; otherwise the user is told the
        // player must be ready.
        if (playerController.isStopped() || playService.isNoDvr()) {
            MessageUtil.showToast(this, R.string.player_must_be_ready);
            return;
        }
        // Live playback shifts from the wall clock and record playback from the player's bookmark
        // timestamp, which is used here as milliseconds.
        long position = playService.isLive() ? System.currentTimeMillis() : playerController.getBookmarkTimestamp();
        long target = position + deltaMillis;
        // From live, a rewind of 600000 gives now minus 600000, which is in the past, so the
        // record starts at that value divided by 1000, in Unix seconds; a record position moved
        // forward to now or later switches back to live.
        if (target >= System.currentTimeMillis())
            playService.playLive(playService.getPlayingChannelId());
        else
            playService.playRecord(playService.getPlayingChannelId(), target / 1000L);
    }

    private void selectEpgDay(List<String> voiceList) {
        for (String phrase : voiceList) {
            // Phrases are checked in recogniser order and days in array order, and the first match
            // wins; the day index is used directly as the tab position, and getTabAt gives null
            // for a position the layout lacks.
            for (int day = 0; day < EPG_DAY_WORDS.length; day++) {
                for (String word : EPG_DAY_WORDS[day]) {
                    // Lower-casing lets capitalised output match the lower-case words; since
                    // contains also matches inside longer words, day 0 is checked before day 1 so
                    // the words for two days ago, which contain those for yesterday, pick day 0.
                    if (phrase.toLowerCase().contains(word)) {
                        TabLayout.Tab tab = playerStandardView.getTabLayoutEpgDates().getTabAt(day);
                        if (tab != null) tab.select();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Lifecycle and orientation, forwarded to the parts that have hooks for them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The cast service resumes after the activity and pauses before it, mirroring the order of
        // the super calls.
        castService.onResume();
    }

    @Override
    protected void onPause() {
        castService.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        castService.onRestart();
        // Settings mark the menu stale when the profile's language or skip-unavailable changed.
        if (PreferencesUserData.readNeedToUpdateIptvMenu(this)) {
            // The flag is cleared before the request, so a second restart while it runs sees false
            // and sends no second update.
            PreferencesUserData.writeNeedToUpdateIptvMenu(this, false);
            iptvCRUD.updateIptvMenu();
        }
    }

    @Override
    protected void onDestroy() {
        channelLockService.invalidateDialog();
        castService.onDestroy();
        // Pairs with callKeepAliveTask in onCreate.
        keepAliveService.stopKeepAliveTask();
        // Leaving the app stops local playback; a record position is saved as a bookmark.
        if (!playerController.isStopped()) playerController.stop();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape counts; every other orientation value is handled as portrait.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The standard view takes the raw orientation value, the other two take the landscape
        // flag.
        playerStandardView.onOrientationChanged(newConfig.orientation);
        playerController.onOrientationChanged(isLandscape);
        playerFullScreenView.onOrientationChanged(isLandscape);

        // The open player fills a landscape screen; closePlayerDialog shows the action bar again.
        if (isLandscape && playerController.getBottomSheetBehavior().getState() != BottomSheetBehavior.STATE_HIDDEN) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open player sheet and stops there; only with the sheet hidden does
        // it leave through the default handling and then closeApp.
        if (playerController.getBottomSheetBehavior().getState() != BottomSheetBehavior.STATE_HIDDEN) {
            playerController.closePlayerDialog();
            return;
        }
        super.onBackPressed();
        ExitFromApp.closeApp(this);
    }

    /**
     * Called by the other parts.
     */
    public void showReminderDialog() {
        // Each call shows a new fragment under the tag remindFragment.
        new RemindDialogFragment().show(getSupportFragmentManager(), "remindFragment");
    }

    public void showMarquee(String text) {
        txt_marquee.setText(text);
        txt_marquee.setVisibility(View.VISIBLE);
        // A marquee runs only while its view is selected.
        txt_marquee.setSelected(true);
    }

    public void showFrame() {
        frame_cast.setVisibility(View.VISIBLE);
    }

    public void hideFrame() {
        // GONE rather than INVISIBLE, so the hidden cast frame takes no layout space.
        frame_cast.setVisibility(View.GONE);
    }

    /**
     * The sort buttons belong to the favourites only; leaving them ends sort mode without saving.
     */
    public void setSortButtonVisible(boolean visible) {
        sortButtonVisible = visible;
        if (!visible && CategoryService.isSortMode()) {
            leaveSortMode();
        }
        // Runs in both cases, so onPrepareOptionsMenu reads the new flag.
        invalidateOptionsMenu();
    }

    /**
     * CastFragment.OnCommandListener
     */
    @Override
    public EpgDataService getPlayingNowDataService() {
        // Gives CastFragment what PlayService reports as playing.
        return playService.getPlaying();
    }

    /**
     * A timestamp of 0 plays live; otherwise it is the record start in Unix seconds.
     */
    @Override
    public void playChannel(int channelId, long timeshiftTimestamp) {
        if (timeshiftTimestamp == 0)
            playService.playLive(channelId);
        else
            playService.playRecord(channelId, timeshiftTimestamp);
    }

    @Override
    public void sendStopPlaying() {
        iptvCRUD.sendStopPlaying();
    }

    @Override
    public void showProgramDescription(int channelId, long programStartInSeconds) {
        // The program start in seconds is passed on unchanged.
        iptvCRUD.requestAndShowProgramDescription(channelId, programStartInSeconds);
    }

    @Override
    public void showToast(int toastRstringId) {
        MessageUtil.showToast(this, toastRstringId);
    }

    /**
     * Getters and setters
     */
    public static String getUserPhpSessionId() {
        return userPhpSessionId;
    }

    public static void setUserPhpSessionId(String userPhpSessionId) {
        MainActivity.userPhpSessionId = userPhpSessionId;
    }

    /**
     * The static getters return the values set by the latest onCreate or setter.
     */
    public static RemindController getRemindController() {
        return remindController;
    }

    public static boolean isTablet() {
        return isTablet;
    }

    public IptvCRUD getIptvCRUD() {
        return iptvCRUD;
    }

    public PlayService getPlayService() {
        return playService;
    }

    public ChannelLockService getChannelLockService() {
        return channelLockService;
    }

    public PlayerStandardView getPlayerStandardView() {
        return playerStandardView;
    }

    public PlayerFullScreenView getPlayerFullScreenView() {
        return playerFullScreenView;
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    public CategoryView getCategoryView() {
        return categoryView;
    }

    public CastService getCastService() {
        return castService;
    }

    public RecyclerView getRecyclerActualReminders() {
        return rvReminderList;
    }

    /**
     * Returns the list itself, not a copy, so callers that change it change this activity's list.
     */
    public List<BookmarkData> getBookmarksDataList() {
        return bookmarksDataList;
    }

    public void setBookmarksDataList(List<BookmarkData> bookmarksDataList) {
        this.bookmarksDataList = bookmarksDataList;
    }
}
