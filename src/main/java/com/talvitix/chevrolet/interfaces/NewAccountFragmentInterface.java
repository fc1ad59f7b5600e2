package com.talvitix.chevrolet.interfaces;

import android.os.Bundle;

/**
 * The host of the new-account and Ituran screens: everything a FragmentInterface host offers, and
 * starting the activity that follows the flow with the given extras.
 */
public interface NewAccountFragmentInterface extends FragmentInterface {

    void LaunchNextActivity(Bundle args);
}
