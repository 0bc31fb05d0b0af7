/*
 * Wraps an IabResult in a checked exception; every constructor funnels into the (result, cause)
 * one, which copies the result's message into the exception and keeps the result for getResult.
 */
package syrador.own.my.tjtfap.AidlUtils;

public class IabException extends java.lang.Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, java.lang.String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, java.lang.Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, java.lang.String message, java.lang.Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and status code) that corresponds to this exception. */
    public IabResult getResult() { return mResult; }
}
