package com.talvitix.chevrolet.interfaces;

import com.talvitix.chevrolet.objects.Address;

/**
 * Told by the host activity when the address of the current location is known.
 */
public interface LocationListenerFragment {

    void onAddressChanged(Address address);
}
