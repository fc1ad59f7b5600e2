/*
 * Wrapper holding a list of Price entries under the PriceList field.
 */
package com.talvitix.chevrolet.models;

import java.util.List;

public class PriceList {
	public List<Price> PriceList;
}
