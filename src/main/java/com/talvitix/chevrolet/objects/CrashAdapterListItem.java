/*
 * Describes one item of a crash form list: an int title and hint, input and display types, a
 * report field type, entered data, and checked and mandatory flags.
 */
package com.talvitix.chevrolet.objects;

public class CrashAdapterListItem {
    public int title;
    public String data;
    public int inputType;
    /**
     * Stays -1 unless the eight-argument constructor sets it, so -1 is the value when no hint was
     * given.
     */
    public int hint = -1;
    public int type;
    public int crashReportFieldType;
    public boolean mandatory;
    public boolean checked;

    /**
     * Parameter order differs from field order: inputType comes first, before title and type.
     */
    public CrashAdapterListItem(int inputType, int title, int type, boolean checked, String data, int crashReportFieldType, boolean mandatory) {
        this.title = title;
        this.type = type;
        this.data = data;
        this.inputType = inputType;
        this.checked = checked;
        this.crashReportFieldType = crashReportFieldType;
        this.mandatory = mandatory;
    }

    /**
     * Same as the first constructor, with hint added as the last argument.
     */
    public CrashAdapterListItem(int inputType, int title, int type, boolean checked, String data, int crashReportFieldType, boolean mandatory, int hint) {
        this.title = title;
        this.type = type;
        this.data = data;
        this.inputType = inputType;
        this.checked = checked;
        this.crashReportFieldType = crashReportFieldType;
        this.mandatory = mandatory;
        this.hint = hint;
    }

}
