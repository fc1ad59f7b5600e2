/*
 * Carries one refuse flag as a single public boolean.
 */
package com.talvitix.chevrolet.objects;

public class EulaData {
	public boolean refuse;
}
