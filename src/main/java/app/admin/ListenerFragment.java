/*
 * Base admin fragment that keeps two registries, one of ResultListeners and one of
 * ResultCallbacks. Each add method skips a listener already present (compared with equals) and
 * keeps registration order.
 */
package app.admin;

import app.admin2.AdminBaseFragment;
import app.enroll.ResultListener;
import app.ui.ResultCallback;

import java.util.ArrayList;

public abstract class ListenerFragment extends AdminBaseFragment {

    public final ArrayList<ResultListener> listeners = new ArrayList<>();
    public final ArrayList<ResultCallback> selectionListeners = new ArrayList<>();


    public final void addListener(ResultListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public final void addSelectionListener(ResultCallback selectionListener) {
        if(!selectionListeners.contains(selectionListener)) {
            selectionListeners.add(selectionListener);
        }
    }


}
