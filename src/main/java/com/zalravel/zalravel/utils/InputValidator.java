/*
 * Validates the text of an EditText and, when a check fails, sets a localized error on the given
 * TextInputLayout; on success an existing error is not cleared here.
 */
package com.zalravel.zalravel.utils;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.barracuda.app.R;

public class InputValidator {

    public static boolean isValidEmail(EditText editText, TextInputLayout wrapper, Context context) {
        String target = editText.getText().toString();
        // Uses the platform's Patterns.EMAIL_ADDRESS; empty text fails before the pattern is
        // tried.
        boolean valid = !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
        if (!valid) {
            wrapper.setError(context.getString(R.string.error_invalid_email));
        }
        return valid;
    }

    public static boolean hasValue(EditText editText, TextInputLayout wrapper, Context context) {
        boolean valid = !TextUtils.isEmpty(editText.getText().toString());
        if (!valid) {
            wrapper.setError(context.getString(R.string.error_field_required));
        }
        return valid;
    }

    public static boolean isValidPassword(EditText editText, TextInputLayout wrapper, Context context) {
        String target = editText.getText().toString();
        // Any text of at least 8 characters passes, with no rules on which characters it contains.
        boolean valid = !TextUtils.isEmpty(target) && target.length() >= 8;
        if (!valid) {
            wrapper.setError(context.getString(R.string.error_invalid_password));
        }
        return valid;
    }
}
