/*
 * Stand-in for the billing helper that was copied into the app: the store's answer to a call;
 * response 0 is success.
 */
package slide.watchFrenzy.util;

public class IabResult {
    private final int m_response;
    private final String m_message;

    public IabResult(int response, String message) {
        m_response = response;
        m_message = message;
    }

    public boolean isSuccess() {
        return m_response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + m_message + " (response " + m_response + ")";
    }
}
