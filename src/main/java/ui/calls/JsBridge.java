/*
 * Exposed to a web page's JavaScript: when setVariable receives the value 5 it starts the
 * missedcalls activity and, if a FirstLaunch instance is recorded, finishes that instance.
 */
package ui.calls;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.seldera.reverselookupfree.FirstLaunch;
import com.seldera.reverselookupfree.missedcalls;

public class JsBridge {
    private Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    private void openMainActivity() {
        if (FirstLaunch.instance != null) {
            Intent intent = new Intent(context, missedcalls.class);
            context.startActivity(intent);
            FirstLaunch.instance.finish();
        } else {
            Intent intent = new Intent(context, missedcalls.class);
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void setVariable(String key, int value) {
        // The key is ignored; only the value 5 starts the activity, and any other value does
        // nothing.
        if (value == 5) {
            openMainActivity();
        }
    }
}
