/*
 * Base for EPG list controllers that keep a RecyclerView of programs in step with an
 * EpgDataService set by subclasses. A Handler-driven runnable advances the live program at each
 * program end and refreshes the affected rows, while play-now selection, scrolling and day-start
 * positions read the same service. Subclasses must assign dataService before any method that uses
 * it runs, and onPause stops the live timer.
 */
package com.velbevo.zekart.wildparktv.player;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.LifecycleHandles;
import com.velbevo.zekart.wildparktv.adapters.DataTabItemUtils;
import com.velbevo.zekart.wildparktv.cast.EpgDataService;
import com.velbevo.zekart.wildparktv.model.EpgItem;

import java.util.List;
import java.util.Objects;

public abstract class AbstractEpgController extends LifecycleHandles {

    /**
     * -1 means no channel is set.
     */
    protected int channelId = -1;
    protected RecyclerView recycler;
    protected boolean isLiveMode = true;
    /**
     * Stays null until calculateFirstProgramOfDayPositions runs, so isPositionFirstOfDay must not
     * be called before it.
     */
    protected int[] firstProgramOfDayPositions = null;

    protected long[] dateTabTimestamp;

    // region - PROGRAM BAR ANIMATION
    protected Handler epgUpdateHandler;
    protected Runnable livePositionUpdater;

    protected EpgDataService dataService;

    /**
     * Leaves the handler and live updater unset; only the recycler constructor prepares the live
     * timer.
     */
    protected AbstractEpgController() {
        this.recycler = null;
    }

    protected AbstractEpgController(RecyclerView recycler) {
        this.recycler = recycler;
        epgUpdateHandler = new Handler();
        // Reschedules itself: when updateLivePosition returns a positive index, it waits until the
        // new live program ends, e.g. an end 90 s away posts after 90000 ms; otherwise it retries
        // every 10 s.
        livePositionUpdater = () -> {
            if (dataService.isEpgListNullOrEmpty()) {
                return;
            }

            int nextIndex = dataService.updateLivePosition();
            if (nextIndex > 0) {
                dataService.getEpgItemList().get(nextIndex).setReminder(false);

                // Refreshes the previous live row and the new one.
                recycler.getAdapter().notifyItemRangeChanged(nextIndex - 1, 2);

                long delay = dataService.getLiveProgram().getEndAsLongMillis() - System.currentTimeMillis();
                epgUpdateHandler.postDelayed(livePositionUpdater, delay);

            } else {
                epgUpdateHandler.postDelayed(livePositionUpdater, 10000L);
            }
        };
    }

    //endregion

    public void setPlayNowIndexFromTimestamp(long timestamp) {
        dataService.setPlayNowIndexFromTimestamp(timestamp);

        if (recycler.getAdapter() == null) return;
        recycler.getAdapter().notifyDataSetChanged();
    }

    public void setNextProgramToPlay() {
        // Find the playNow program and set new flags
        dataService.setNextPlayProgramIndex();

        if (recycler.getAdapter() == null) return;

        // Notify changes for deselected and newly selected program
        int playNowNotifyItemIndex = dataService.getPlayNowProgramIndex() - 1;
        recycler.getAdapter().notifyItemRangeChanged(playNowNotifyItemIndex, 2);
    }

    public void clearCallbacks() {
        epgUpdateHandler.removeCallbacks(livePositionUpdater);
    }

    @Override
    public void onPause() {
        clearCallbacks();
    }


    public void scrollToLivePosition() {
        if (dataService == null) return;
        scrollToPositionWithIndent(dataService.getLiveProgramIndex());
    }

    public void scrollToProgram() {
        if (dataService == null) return;
        scrollToPositionWithIndent(dataService.getPlayNowProgramIndex());
    }

    public boolean isPositionFirstOfDay(int position) {
        for (int i : firstProgramOfDayPositions) {
            if (i == position) return true;
        }

        return false;
    }

    protected void scrollToPositionWithIndent(int positionToScroll) {
        if (dataService.isEpgListNullOrEmpty()) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) Objects.requireNonNull(recycler.getLayoutManager());
        // The 50 px offset keeps the target slightly below the top edge.
        manager.scrollToPositionWithOffset(positionToScroll, 50);
    }

    /**
     * Scans programs in list order, relying on them being sorted by start, and fills one of six
     * slots per date tab with the first index whose start is at or after that tab's timestamp.
     * Example: tabs at T and T+1 day with starts at T-1h, T+1h, T+1d+2h give slot 0 = 1 and slot 1
     * = 2. Slots never reached stay 0.
     */
    protected void calculateFirstProgramOfDayPositions() {
        dateTabTimestamp = DataTabItemUtils.getDateTabTimestamps();

        // Find out first program start positions from dateTabTimestamp
        firstProgramOfDayPositions = new int[]{0, 0, 0, 0, 0, 0};

        if (dataService.isEpgListNullOrEmpty()) return;

        List<EpgItem> epgItemList = dataService.getEpgItemList();
        int arrayCounter = 0;
        int size = epgItemList.size();
        for (int i = 0; i < size; i++) {

            if (epgItemList.get(i).getStartAsLongMillis() >= dateTabTimestamp[arrayCounter]) {
                firstProgramOfDayPositions[arrayCounter] = i;
                arrayCounter++;

                if (arrayCounter == firstProgramOfDayPositions.length) {
                    break;
                }
            }
        }
    }

    /**
     * Does nothing, so the live updater is not restarted here after onPause.
     */
    @Override
    public void onResume() {
    }

    // -------------------------------- ABSTRACT FUNCTIONS ----------------------------
    protected abstract void initRecycler();

    public abstract void updateOSD();

    public abstract void onEpgUpdate();

    // -------------------------------- HELPER FUNCTIONS TO GET DATA ----------------------------
    public EpgDataService getDataService() {
        return dataService;
    }

    public int getChannelId() {
        return channelId;
    }

    public boolean isLiveMode() {
        return isLiveMode;
    }

    public void setLiveMode(boolean liveMode) {
        isLiveMode = liveMode;
    }

}
