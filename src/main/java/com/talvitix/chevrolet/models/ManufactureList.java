/*
 * Wrapper holding the list of manufacturers, each carrying its own model types.
 */
package com.talvitix.chevrolet.models;

import java.util.List;

public class ManufactureList {
	public List<ManufactureWithModels> ManufacturerBrand;
}
