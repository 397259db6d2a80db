package com.velbevo.zekart.wildparktv.cast;

import com.velbevo.zekart.wildparktv.C;

/**
 * EventBus payload: which view to update (a C.Event) and, for some events, a value such as the
 * record timestamp.
 */
public class ViewEvent {

    private final int type;
    private final int value;

    public ViewEvent(@C.Event int type) {
        // Events without a value carry 0.
        this(type, 0);
    }

    public ViewEvent(@C.Event int type, int value) {
        this.type = type;
        this.value = value;
    }
}
