/*
 * Id and subject of a suggestion-box mail entry; toString returns the subject.
 */
package com.talvitix.chevrolet.models;

public class SuggestionBoxMailList {
    public String Id;
    public String Subject;

    @Override
    public String toString() {
        return Subject;
    }
}
