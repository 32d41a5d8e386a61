/*
 * Pairs a title with a throwable and bases equality on their text, so reports can be matched in
 * hashed collections.
 */
package com.taltavik.platform;

public class ErrorReport {
    public String title;
    public Throwable exception;

    public ErrorReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
    }

    /**
     * The same title with the same exception text is the same report.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ErrorReport)) return false;
        ErrorReport r = (ErrorReport) o;
        // Both sides go through String.valueOf, so a null title equals the title "null", and
        // throwables match by toString alone, which is the class name plus the message.
        return String.valueOf(title).equals(String.valueOf(r.title)) && String.valueOf(exception).equals(String.valueOf(r.exception));
    }

    @Override
    public int hashCode() {
        return (String.valueOf(title) + exception).hashCode();
    }
}
