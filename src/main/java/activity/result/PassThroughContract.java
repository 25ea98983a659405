package activity.result;

import android.content.Context;
import android.content.Intent;

import outcome.ActivityOutcome;

import runtime.ConstructorMarker;
import runtime.NullChecks;

/**
 * An {@link ActivityResultContract} that launches the given {@link Intent} unchanged
 * and returns the result code together with the returned Intent as an
 * {@link ActivityOutcome}.
 */
public final class PassThroughContract extends ActivityResultContract {

  public static final Companion Companion = new Companion(null);

  @Override
  public Intent createIntent(Context context, Object input) {
    return passThrough(context, (Intent) input);
  }

  /**
   * After the null checks the caller's Intent is returned as is; nothing is added to it.
   */
  public Intent passThrough(Context context, Intent input) {
    NullChecks.checkParameter(context, "context");
    NullChecks.checkParameter(input, "input");
    return input;
  }

  @Override
  public ActivityOutcome parseResult(int resultCode, Intent intent) {
    // Both values are kept as given, including a null Intent and non-OK codes.
    return new ActivityOutcome(resultCode, intent);
  }

  public static final class Companion {
    public Companion(ConstructorMarker marker) {
      this();
    }

    private Companion() {
    }
  }
}
