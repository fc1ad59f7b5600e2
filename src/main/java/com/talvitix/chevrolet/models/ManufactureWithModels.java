/*
 * Manufacturer name and id with its model types; toString returns only the name.
 */
package com.talvitix.chevrolet.models;

import java.util.List;

public class ManufactureWithModels 
{
	public String name;
	public int id;
	public List<tblCarModelTypes> tblCarModelTypes;
	
	@Override
	public String toString() {
		return name;
	}
}
