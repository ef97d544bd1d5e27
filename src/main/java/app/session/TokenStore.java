/*
 * Keeps account entries in a FobOperationHandler queue restored from SharedPreferences. initStore
 * must run before loadToken or saveToken, since both use store, which starts null. All three
 * methods are synchronized on the instance, so a load cannot interleave with a restore or a save.
 */
package app.session;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.FobOperationHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.regex.Pattern;

public final class TokenStore {
    public static WeakReference cachedRef;
    public final Executor executor;
    public FobOperationHandler store;
    public final SharedPreferences preferences;

    public TokenStore(SharedPreferences sharedPreferences, ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        this.executor = scheduledThreadPoolExecutor;
        this.preferences = sharedPreferences;
    }

    /**
     * Reads the head of the queue without removing it. Empty input, or anything that does not
     * split into exactly two parts, yields null. The -1 limit keeps empty parts, so "a!" gives an
     * Account whose second part is empty.
     */
    public final synchronized Account loadToken() {
        String value = store.peekNext();
        Pattern pattern = Account.PATTERN;
        boolean empty = TextUtils.isEmpty(value);
        Account account = null;
        if (!empty) {
            // Stored entries have the form "<first>!<second>"
            String[] parts = value.split("!", -1);
            if (parts.length == 2) {
                account = new Account(parts[0], parts[1]);
            }
        }
        return account;
    }

    public final synchronized void initStore() {
        store = FobOperationHandler.restoreQueue(preferences, executor);
    }

    /**
     * Removes account.entry from the queue through the handler, which also notifies.
     */
    public final synchronized void saveToken(Account account) {
        store.removeAndNotify(account.entry);
    }
}
