package com.talvitix.chevrolet.interfaces;

/**
 * Told by the host activity when its window gains or loses focus.
 */
public interface FocusChangedListenerFragment {

    void onFocusChanged(boolean hasFocus);
}
