package others;

import android.content.Context;

/** The same form POST as NetworkTask. */
public class FormPostTask extends NetworkTask {
    public FormPostTask(Context context, ResponseListener listener, ActionType type, String loadingMessage) {
        super(context, listener, type, loadingMessage);
    }
}
