/*
 * Groups the app's shared integer and string constants into nested annotation types, each acting
 * as a named set of allowed values. Because retention is SOURCE, the annotations exist only at
 * compile time, where they can mark a parameter with its expected set, as `PlayService.sendEvent`
 * does with `@C.Event`. Their constants are ordinary static fields that any class can read at run
 * time.
 */
package com.velbevo.zekart.wildparktv;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class C {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ControllerVisibility {
        int ZERO = 0;
        int ONE = 1;
        int TWO = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelAvailability {
        int NO = 0;
        int YES = 1;
        /**
         * A negative value keeps this state apart from the plain yes/no pair 1 and 0.
         */
        int TEMP_NO = -1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CategoryId {
        int FAVORITE = 0;
        int ALL = 1;
        int CLOSED = 99;
    }

    /**
     * Used with `ViewEvent`, which `PlayService` posts on the EventBus.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
        int UPDATE_VIEWS = 0;
        int UPDATE_CAST_EPG = 1;
        int UPDATE_RECORD_TIME_STAMP = 2;
        int UPDATE_PLAYING_EPG = 3;

        int PLAY_CHANNEL_AFTER_EPG_REQUEST = 4;
        int PLAY_RECORD_AFTER_EPG_REQUEST = 5;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FragmentTag {
        String BOOKMARKS = "bookmarks";
        String UPDATE = "update";
        String REMIND_FRAGMENT = "remindFragment";
        String EPG_SEARCH = "epg_search";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EpgSearchAction {
        String TIMESHIFT = "timeshift";
        String LIVE = "live";
        String REMINDER = "reminder";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface KeepAliveAction {
        String CONFIRM_ALIVE = "confirm_alive";
        String IPTV_STOP = "iptv_stop";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Languages {
        String ENGLISH = "en";
        String UKRAINIAN = "uk";
        String RUSSIAN = "ru";
    }

    /**
     * Values are rotation angles in degrees, with two angles for each orientation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceOrientation {
        int PORTRAIT_1 = 90;
        int PORTRAIT_2 = 270;
        int LANDSCAPE_1 = 0;
        int LANDSCAPE_2 = 180;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CastPlayMode {
        String RECORD = "record";
        String LIVE = "live";
    }
}
