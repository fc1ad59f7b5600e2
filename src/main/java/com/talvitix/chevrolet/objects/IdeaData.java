/*
 * Pairs a subject string with a message string.
 */
package com.talvitix.chevrolet.objects;

public class IdeaData {
	
	public String Subject;
	public String Message;

}
