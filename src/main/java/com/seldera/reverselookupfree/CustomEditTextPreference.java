/*
 * Preference that edits a text value through a dialog; it adds no behavior of its own and only
 * passes each of the three standard constructor forms on to EditTextPreference.
 */
package com.seldera.reverselookupfree;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class CustomEditTextPreference extends EditTextPreference {

    public CustomEditTextPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditTextPreference(Context context) {
        super(context);
    }

}
