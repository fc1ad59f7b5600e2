/*
 * Tyre shop group with id, name and a list of ServiceProvider objects; toString returns only the
 * name.
 */
package com.talvitix.chevrolet.models;

import com.talvitix.chevrolet.objects.ServiceProvider;

import java.util.List;

public class ServiceProviderTyreShop {
	public String id;
	public String name;
	public List<ServiceProvider> tblServiceProvidersTireShops;

	@Override
	public String toString() {
		return name;
	}
}
