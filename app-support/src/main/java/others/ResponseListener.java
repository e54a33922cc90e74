package others;

/**
 * Receives a task's reply on the UI thread: the response body, "" when the request failed, or
 * "timeout" when the server did not answer in time.
 */
public interface ResponseListener {
    void onResponse(String response, ActionType type);
}
