/*
 * Wraps a billing response code with readable text; the constructor looks up the code's
 * description through IabHelper, and success means only equality with IabHelper's OK code.
 */
package syrador.own.my.tjtfap.AidlUtils;

/** Outcome of an in-app billing operation: a response code and a message describing it. */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        String desc = IabHelper.getResponseDesc(response);
        // A null or blank message yields the bare description; otherwise the description follows
        // the message in parentheses.
        mMessage = (message == null || message.trim().isEmpty()) ? desc : message + " (response: " + desc + ")";
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + mMessage; }
}
