/*
 * Unchecked exception that carries an optional message and needs no throws clause.
 */
package com.sec.android.band.protocol;

public class BandFormatException extends RuntimeException {
    private static final long serialVersionUID = 6928994372520630461L;

    public BandFormatException(String string) {
        super(string);
    }

    public BandFormatException() {
        super();
    }
}
