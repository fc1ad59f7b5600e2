/*
 * Receives the Address that GetLocationTask builds from a reverse-geocoding lookup.
 */
package com.talvitix.chevrolet.async;

import com.talvitix.chevrolet.objects.Address;

public interface AddressCallback {
	public void gotLocation(Address address);
}
