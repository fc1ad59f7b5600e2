/*
 * A suggestion's subject and message together with the sender's personal details.
 */
package com.talvitix.chevrolet.models;

public class Suggestion {
    public PersonalDetails personalDetails;

    public String SuggestionMessage;

    public String SuggestionSubject;
}
