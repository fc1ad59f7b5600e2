package com.talvitix.chevrolet.interfaces;

/**
 * Told by the host activity after a photo was taken, picked or removed, so the screen shows its
 * images again.
 */
public interface ImagesInterface {

    void refreshImages();
}
