/*
 * Keeps the cast screen's EPG list in step with the program now playing. On each update while
 * casting is enabled, it takes the listener's playing-now data service and the current play
 * channel, clears pending callbacks, and then either empties and hides the recycler or builds a
 * fresh CastEpgAdapter. Recycler work is posted through fragment.runOnUi.
 */
package com.velbevo.zekart.wildparktv.cast;

import com.velbevo.zekart.wildparktv.PlayService;
import com.velbevo.zekart.wildparktv.player.AbstractEpgController;
import com.velbevo.zekart.wildparktv.utility.CategoryService;

public class CastEpgController extends AbstractEpgController {
    private static final String TAG = "CastEpgController";
    private final CastFragment fragment;

    public CastEpgController(CastFragment fragment) {
        super(fragment.recyclerEpg);
        this.fragment = fragment;
    }

    @Override
    public void onEpgUpdate() {
        if (!PlayService.isCastEnable()) {
            return;
        }
        dataService = null;
        dataService = fragment.listener.getPlayingNowDataService();
        channelId = CategoryService.getCurrentPlayChannelId();
        // Callbacks are cleared before the recycler is rebuilt or emptied.
        clearCallbacks();
        if (dataService.isEpgListNullOrEmpty()) {
            fragment.runOnUi(() -> {
                recycler.setAdapter(null);
                recycler.clearOnScrollListeners();
                fragment.hideEpgRecycler();
            });
        } else {
            initRecycler();
        }
    }

    @Override
    protected void initRecycler() {
        fragment.showEpgRecycler();
        // The adapter is set first, then day-start positions are calculated and the live updater
        // runs, before the list scrolls to the playing program.
        fragment.runOnUi(() -> {
            CastEpgAdapter adapter = new CastEpgAdapter(this.fragment, channelId);
            recycler.setAdapter(adapter);
            calculateFirstProgramOfDayPositions();
            livePositionUpdater.run();
            scrollToPositionWithIndent(dataService.getPlayNowProgramIndex());
            recycler.animate().alpha(1);
        });
    }

    @Override
    public void updateOSD() {
        // no implementation
    }

}
