package com.velbevo.zekart.wildparktv.cast;

import com.velbevo.zekart.wildparktv.AppUtils;
import com.velbevo.zekart.wildparktv.model.EpgItem;

import java.util.List;

/**
 * Tracks two positions in one EPG list: the program on air now (live) and the program being played
 * (play-now). They stay equal only while live mode is on.
 */
public class EpgDataService {

    private final List<EpgItem> epgList;
    private int liveProgramIndex;
    private int playNowProgramIndex;
    private boolean isLiveMode = true;
    private boolean hasRtsp;

    /**
     * 30 * 60 = 1800 seconds, compared against start times in seconds.
     */
    private static final long NO_RTSP_THRESHOLD_SECONDS = 30 * 60; // 30 minutes


    public EpgDataService(List<EpgItem> epgList) {
        this.epgList = epgList;
        liveProgramIndex = 0;
        playNowProgramIndex = 0;
    }

    public int updateLivePosition() {
        // On the first search (index 0) the whole list is scanned; afterwards only the next 5
        // entries from the last live index. For example, index 10 in a list of 40 scans 10..14.
        int endSearchIndex = (liveProgramIndex == 0) ? epgList.size() :
                Math.min(liveProgramIndex + 5, epgList.size());
        long currentTime = System.currentTimeMillis();

        // The scan starts at the last live index, so a live program earlier in the list is never
        // found here.
        for (int i = liveProgramIndex; i < endSearchIndex; i++) {
            EpgItem item = epgList.get(i);
            if (AppUtils.isInProgramRange(item, currentTime)) {
                liveProgramIndex = i;
                // In live mode the play position follows the live one. Outside live mode it is
                // left where the user moved it.
                if (isLiveMode) playNowProgramIndex = i;
                return liveProgramIndex;
            }
        }

        // The caller gets 0 when nothing matches, but liveProgramIndex keeps its old value.
        return 0;
    }

    /**
     * Finds the program that is on air right now and makes it both the live and the current play program.
     */
    public void setPlayNowIndexFromLive() {
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < epgList.size(); i++) {
            EpgItem item = epgList.get(i);
            if (AppUtils.isInProgramRange(item, currentTime)) {
                liveProgramIndex = i;
                playNowProgramIndex = i;
                break;
            }
        }
    }

    /**
     * Only the play-now index changes; the live index is left as it was. If no program covers the
     * timestamp, the index is unchanged.
     */
    public void setPlayNowIndexFromTimestamp(long timestamp) {
        for (int i = 0; i < epgList.size(); i++) {
            EpgItem item = epgList.get(i);
            if (AppUtils.isInProgramRange(item, timestamp)) {
                playNowProgramIndex = i;
                break;
            }
        }
    }

    /**
     * Moves the current play program index to the previous program.
     */
    public void setPrevPlayProgramIndex() {
        // No bounds check here. Getters that index the list by this value throw if it is moved
        // below 0 or past the end.
        playNowProgramIndex--;
    }

    /**
     * Moves the current play program index to the next program.
     */
    public void setNextPlayProgramIndex() {
        playNowProgramIndex++;
    }

    //Live Program:

    public EpgItem getLiveProgram() {
        if (isEpgListNullOrEmpty()) return null;
        return epgList.get(liveProgramIndex);
    }

//Current Program:

    /**
     * Returns the program that is currently playing according to the current play program index.
     */
    public EpgItem getNowProgram() {
        if (isEpgListNullOrEmpty()) return null;
        return epgList.get(playNowProgramIndex);
    }

    /**
     * Returns the next program in the list after the current play program.
     *
     * @return EpgItem of the next program, or null if it doesn't exist.
     */

    //Next Program:
    public EpgItem getNextProgram() {
        if (isEpgListNullOrEmpty()) return null;
        // The boundary check makes the last program return null instead of throwing.
        if (playNowProgramIndex + 1 >= epgList.size()) return null;
        return epgList.get(playNowProgramIndex + 1);
    }

    //Time

    /**
     * Returns the start time of the previous program.
     */

    public long getPreviousProgramStartTime() {
        // Return codes: -1 means no list, -2 means the start time is unreachable without RTSP, 0
        // means there is no previous program. Otherwise the value is the start time in seconds.
        if (isEpgListNullOrEmpty()) return -1;
        // With one item or at index 0 there is no previous program, so 0 is returned.
        if (epgList.size() != 1 && playNowProgramIndex != 0) {
            long previousStartTime = epgList.get(playNowProgramIndex - 1).getStartAsLongSeconds();

            // Without RTSP, a start time older than 30 minutes can't be reached
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            // Example: at now = 10000 s the cutoff is 8200 s, so a previous start at 8000 s yields
            // -2 unless hasRtsp is set.
            if (!hasRtsp && previousStartTime < currentTimeSeconds - NO_RTSP_THRESHOLD_SECONDS) {
                return -2;
            }
            return previousStartTime;
        }
        return 0;
    }

    /**
     * Returns the start time of the next program.
     */

    public long getNextProgramStartTime() {
        if (isEpgListNullOrEmpty()) return -1;

        // 0 means the play-now program is the last one in the list.
        if (epgList.size() <= playNowProgramIndex + 1) {
            return 0;
        }

        return epgList.get(playNowProgramIndex + 1).getStartAsLongSeconds();
    }

    /**
     * Checks if the EPG program list is null or empty.
     */
    public boolean isEpgListNullOrEmpty() {
        return epgList == null || epgList.isEmpty();
    }

    //Getters/setters
    public boolean hasRtsp() {
        return hasRtsp;
    }

    public void setHasRtsp(boolean hasRtsp) {
        this.hasRtsp = hasRtsp;
    }

    public List<EpgItem> getEpgItemList() {
        return epgList;
    }

    public int getLiveProgramIndex() {
        return liveProgramIndex;
    }

    public int getPlayNowProgramIndex() {
        return playNowProgramIndex;
    }

    public boolean isLiveMode() {
        return isLiveMode;
    }

    public void setLiveMode(boolean liveMode) {
        isLiveMode = liveMode;
    }
}
