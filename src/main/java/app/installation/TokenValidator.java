/*
 * Decides whether an installation entry's auth token must be fetched again, using the entry's
 * creation time and lifetime in seconds.
 */
package app.installation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.storage.InstallationEntry;
import com.google.firebase.installations.time.Clock;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** Checks whether the auth token of an installation entry is missing or expires within the hour. */
public final class TokenValidator {

  public static final Pattern VALID_TOKEN_FORMAT = Pattern.compile("\\AA[\\w-]{38}\\z");

  public static TokenValidator instance;

  public static final long EXPIRY_SECONDS = TimeUnit.HOURS.toSeconds(1);

  public final Clock clock;

  public TokenValidator(Clock clock) {
    this.clock = clock;
  }

  public final boolean needsRefresh(@NonNull InstallationEntry stateEntry) {
    if (TextUtils.isEmpty(stateEntry.authToken)) {
      return true;
    }
    long expirationTimeSecs =
        stateEntry.expiresInSecs + stateEntry.tokenCreationEpochInSecs;
    // A refresh is needed when expiry falls strictly before now plus 3600 s. For example, created
    // 1000 with lifetime 3600 expires at 4600: at now 1000 it is still valid, since 4600 < 4600 is
    // false, but at 1001 it needs a refresh.
    return expirationTimeSecs
        < TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + EXPIRY_SECONDS;
  }
}
