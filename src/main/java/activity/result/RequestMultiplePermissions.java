/*
 * Requests several runtime permissions through the activity-result mechanism and reports a map
 * from each permission name to whether it was granted. createIntent wraps the names in a request
 * Intent built by the companion. getSynchronousResult lets the caller skip launching when the
 * input is empty or when every permission is already held. parseResult turns the two parallel
 * arrays in the returned Intent into the map.
 */
package activity.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import collections.ArrayUtils;
import collections.ListUtils;
import collections.MapUtils;

import compat.PermissionCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ranges.RangeUtils;

import runtime.ConstructorMarker;
import runtime.NullChecks;

import tuples.Pair;
import tuples.Pairs;

/**
 * An {@link ActivityResultContract} that requests several permissions at once.
 */
public final class RequestMultiplePermissions extends ActivityResultContract {

  /**
   * Stateless helper that holds the request-intent factory; its marker-taking constructor only
   * delegates to the private one.
   */
  public static final Companion Companion = new Companion(null);

  @Override
  public Intent createIntent(Context context, Object input) {
    return buildIntent(context, (String[]) input);
  }

  public Intent buildIntent(Context context, String[] input) {
    NullChecks.checkParameter(context, "context");
    NullChecks.checkParameter(input, "input");
    // The context is only null-checked; the Intent depends on the permission names alone.
    return Companion.createRequestIntent(input);
  }

  @Override
  public SynchronousResult getSynchronousResult(Context context, Object input) {
    return resolveSynchronously(context, (String[]) input);
  }

  public SynchronousResult resolveSynchronously(Context context, String[] input) {
    NullChecks.checkParameter(context, "context");
    NullChecks.checkParameter(input, "input");
    // An empty request resolves at once to an empty map, so nothing is launched.
    if (input.length == 0) {
      return new SynchronousResult(MapUtils.emptyMap());
    }
    for (String p : input) {
      // Any code other than 0 (PackageManager.PERMISSION_GRANTED) means at least one permission is
      // not held; returning null tells the caller to launch the request Intent instead.
      if (PermissionCompat.checkSelfPermission(context, p) != 0)
      {
        return null;
      }
    }
    // The capacity is sized for the input count with a floor of 16, and insertion order keeps
    // entries in the order given; a name listed twice ends up as one entry.
    int capacity = RangeUtils.atLeast(MapUtils.capacityFor(input.length), 16);
    Map result = new LinkedHashMap<>(capacity);
    for (String element : input) {
      Pair pair = Pairs.of(element, Boolean.TRUE);
      result.put(pair.first(), pair.second());
    }
    return new SynchronousResult(result);
  }

  @Override
  public Map parseResult(int resultCode, Intent intent) {
    // A cancelled or failed result, or a missing Intent, reports no permissions at all rather than
    // denials.
    if (resultCode != Activity.RESULT_OK) return MapUtils.emptyMap();
    if (intent == null) return MapUtils.emptyMap();

    String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
    int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

    // Either array missing also yields an empty map.
    if (grantResults == null || permissions == null) return MapUtils.emptyMap();

    Collection values = new ArrayList(grantResults.length);

    // Each grant code becomes true only when it equals PERMISSION_GRANTED.
    for (int grantResult : grantResults) {
      values.add(grantResult == PackageManager.PERMISSION_GRANTED);
    }

    // Names and flags are paired by position, so ["A", "B"] with [0, -1] gives {A=true, B=false}.
    return MapUtils.toMap(ListUtils.zip(ArrayUtils.toList(permissions), values));
  }

  public static final class Companion {
    public Companion(ConstructorMarker marker) {
      this();
    }

    private Companion() {
    }

    /**
     * Create an Intent to be launched in order to execute requesting permissions.
     *
     * @param input Input is a flat array of permissions
     */
    public Intent createRequestIntent(String[] input) {
      NullChecks.checkParameter(input, "input");
      // The permissions extra uses the same key that parseResult reads back from the result
      // Intent.
      Intent result = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
      NullChecks.checkExpression(result, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
      return result;
    }
  }
}
