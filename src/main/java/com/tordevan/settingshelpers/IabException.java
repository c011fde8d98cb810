/*
 * Checked exception wrapping an IabResult made from a response code and a message; the result's
 * message becomes the exception message, and getResult returns the stored result.
 */
package com.tordevan.settingshelpers;

public class IabException extends Exception {
    private static final long serialVersionUID = 1958088151176690129L;

    IabResult mResult;

    private IabException(IabResult r) {
        this(r, (Exception) null);
    }

    private IabException(IabResult r, Exception cause) {
        super(r.message, cause);
        mResult = r;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public final IabResult getResult() { return mResult; }
}
