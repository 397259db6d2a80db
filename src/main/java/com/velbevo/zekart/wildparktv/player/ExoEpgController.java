/*
 * Keeps the player's EPG list and its row of date tabs in step with the program data of the
 * channel the play service is playing. onEpgUpdate and onResume pull fresh data, then on the UI
 * thread rebuild the tabs and the recycler. initRecycler attaches the adapter and a scroll
 * listener that selects the tab of the day whose programs are on screen, while the tab listener
 * scrolls the list the other way. The onScrollDisable flag, shared by both listeners, stops each
 * direction from feeding back into the other. updateOSD and updateUI push now/next texts, button
 * states and live or timeshift controls to both the standard and the fullscreen views.
 */
package com.velbevo.zekart.wildparktv.player;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.PlayService;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.adapters.DataTabItemUtils;
import com.velbevo.zekart.wildparktv.adapters.ProgramAdapter;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import java.util.Objects;

public class ExoEpgController extends AbstractEpgController {
    private static final String TAG = ExoEpgController.class.getSimpleName();

    private final MainActivity mainActivity;
    private final TabLayout tabLayout;
    /**
     * Set when the user touches the list or when a tab scrolls it, and cleared only when the list
     * enters SCROLL_STATE_SETTLING; while it is set, onScrolled leaves the selected tab alone.
     */
    private boolean onScrollDisable = false;

    public ExoEpgController(MainActivity mainActivity) {
        super(mainActivity.getPlayerStandardView().getRecyclerEpg());

        this.mainActivity = mainActivity;
        this.tabLayout = mainActivity.getPlayerStandardView().getTabLayoutEpgDates();
    }

    @Override
    public void updateOSD() {
        mainActivity.getPlayerStandardView().updateOSD(
                IptvUtils.getLogoFromId(channelId),
                dataService.getNowProgram(),
                dataService.getNextProgram());

        // player fullscreen
        mainActivity.getPlayerFullScreenView().updatePlayingTexts(
                IptvUtils.getLogoFromId(channelId),
                dataService.getNowProgram(),
                dataService.getNextProgram());
    }

    /**
     * Posted to the UI thread so it can be called from any thread; isLiveMode decides whether the
     * fullscreen view shows the live or the timeshift set of controls.
     */
    public void updateUI() {
        mainActivity.runOnUiThread(() -> {
            // standard
            mainActivity.getPlayerStandardView().updateFavoriteButtonBg();
            mainActivity.getPlayerStandardView().updateRemindButtonBg(channelId);
            mainActivity.getPlayerStandardView().setPlayFromTsIcon(isLiveMode);

            // fullscreen
            if (isLiveMode) {
                mainActivity.getPlayerFullScreenView().setControlsVisibilityForLive();
            } else {
                mainActivity.getPlayerFullScreenView().setControlsVisibilityForTimeshift();
            }
        });
    }

    @Override
    public void onEpgUpdate() {
        // While casting, the local EPG views are left untouched.
        if (PlayService.isCastEnable()) {
            return;
        }

        dataService = null;
        // The data and the channel id are read fresh from the play service before anything uses
        // them, so the later steps and the UI lambda see the current channel.
        dataService = mainActivity.getPlayService().getPlaying();
        channelId = mainActivity.getPlayService().getPlayingChannelId();

        clearCallbacks();
        // The service is given the current mode before the recycler reads from it.
        dataService.setLiveMode(isLiveMode);

        // update in UI thread
        mainActivity.runOnUiThread(() -> {
            initTabLayout();

            // With no EPG data the list loses its adapter and its scroll listeners, so no stale
            // tab syncing remains, and it fades out; initTabLayout has already put up a single
            // empty-message tab.
            if (dataService.isEpgListNullOrEmpty()) {
                recycler.setAdapter(null);
                recycler.clearOnScrollListeners();
                recycler.animate().alpha(0);
            } else {
                initRecycler();
            }

            updateUI();
        });
    }

    @Override
    protected void initRecycler() {
        // The layout manager is created only on the first call; later calls detach the old adapter
        // so that a new ProgramAdapter can replace it below.
        if (recycler.getAdapter() == null) {
            recycler.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
        } else {
            recycler.setAdapter(null);
        }

        // Returning false leaves the touch to the list itself; the flag pauses tab syncing during
        // the user's drag until a fling settles.
        recycler.setOnTouchListener((v, event) -> {
            onScrollDisable = true;
            return false;
        });

        // Old listeners are removed first so that repeated calls from onEpgUpdate and onResume
        // don't stack them.
        recycler.clearOnScrollListeners();
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    onScrollDisable = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (onScrollDisable) {
                    return;
                }
                super.onScrolled(recyclerView, dx, dy);

                try {
                    //get current day epg first position
                    RecyclerView.LayoutManager rvLayoutManager = recyclerView.getLayoutManager();
                    // If the list has no layout manager, this throws; the catch below logs it and
                    // the tab stays as it was.
                    Objects.requireNonNull(rvLayoutManager);
                    // The first fully visible row picks the day: DataTabItemUtils maps it against
                    // firstProgramOfDayPositions to a tab index. The tab listener ignores this
                    // selection while the list is not idle, which prevents a scroll loop.
                    int itemPosition = ((LinearLayoutManager) rvLayoutManager).findFirstCompletelyVisibleItemPosition();
                    int dayIndex = DataTabItemUtils.getTabIndexProgramIndex(itemPosition, firstProgramOfDayPositions);

                    // apply it to tab
                    tabLayout.selectTab(tabLayout.getTabAt(dayIndex));
                } catch (NullPointerException e) {
                    Log.e(TAG, "Exception in EPG recycler:onScrolled", e);
                }
            }
        });

        recycler.setHasFixedSize(true);

        if (isLiveMode) {
            // In live mode, the service's play-now index is set from live before the adapter is
            // built.
            dataService.setPlayNowIndexFromLive();
        }

        // Day start positions must exist before the adapter and before the tab or scroll callbacks
        // index into them.
        calculateFirstProgramOfDayPositions();

        ProgramAdapter programAdapter = new ProgramAdapter(mainActivity, this);
        recycler.setAdapter(programAdapter);

        livePositionUpdater.run();

        if (isLiveMode) {
            // Tab 2 is the one the tab listener treats as the live position, so live mode opens
            // there.
            tabLayout.selectTab(tabLayout.getTabAt(2));
        }

        // Undoes the fade-out that onEpgUpdate applies to an empty list.
        recycler.animate().alpha(1);
    }

    private void initTabLayout() {
        try {
            // get localized tab texts
            String[] tabTitles = DataTabItemUtils.getDateTabTitles(mainActivity);
            tabLayout.removeAllTabs();
            // Tabs and listeners are cleared on every call so that rebuilding does not duplicate
            // them.
            tabLayout.clearOnTabSelectedListeners();

            // case empty data
            if (dataService.isEpgListNullOrEmpty()) {
                // Empty data gets a single message tab and no listener, so tapping it does
                // nothing.
                TabLayout.Tab tab0 = tabLayout.newTab();
                tabLayout.addTab(tab0, 0);
                tab0.setText(R.string.epg_list_empty);
                return;
            }

            for (int i = 0; i < tabTitles.length; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitles[i]);
                tabLayout.addTab(tab, i);
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selections that arrive mid-scroll, including those made by onScrolled, are
                    // ignored.
                    if (recycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }

                    // Pauses scroll-to-tab syncing so the programmatic scroll below does not
                    // select another tab.
                    onScrollDisable = true;

                    if (tab.getPosition() == 2) {
                        scrollToLivePosition();
                    } else {
                        // Every other tab scrolls to its day's first program, indexed directly by
                        // tab position; for example, tab 0 goes to firstProgramOfDayPositions[0].
                        scrollToPositionWithIndent(firstProgramOfDayPositions[tab.getPosition()]);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Tapping the selected tab again repeats the scroll, for example back to live
                    // after browsing.
                    onTabSelected(tab);
                }
            });
        } catch (Exception e) {
            // Errors while building the tabs are logged, and whatever tabs were already added stay
            // in place.
            Log.e(TAG, "Exception in initTabLayout", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While casting, the local list is not rebuilt on resume.
        if (PlayService.isCastEnable()) {
            return;
        }

        // The list is rebuilt, then livePositionUpdater runs again, then scrollToProgram positions
        // the list.
        initRecycler();
        livePositionUpdater.run();
        scrollToProgram();
    }
}
