package com.lannoren.appmakerstorenative.utils;

import android.util.Patterns;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks a whole form at once. Each field keeps its validators in the order they were added; the
 * first one that fails puts its message on the field, and a field that passes them all has its
 * error cleared.
 */
public class MaterialEditTextMassValidator {

    private final Map<MaterialEditText, List<METValidator>> validators = new LinkedHashMap<>();

    public void add(MaterialEditText editText, METValidator validator) {
        List<METValidator> list = validators.get(editText);
        if (list == null) {
            list = new ArrayList<>();
            validators.put(editText, list);
        }
        list.add(validator);
    }

    /**
     * Every field is checked, so all invalid fields show their error, not only the first one.
     */
    public boolean validate() {
        boolean valid = true;
        for (Map.Entry<MaterialEditText, List<METValidator>> entry : validators.entrySet()) {
            MaterialEditText editText = entry.getKey();
            CharSequence text = editText.getText();
            METValidator failed = null;
            for (METValidator validator : entry.getValue()) {
                if (!validator.isValid(text, text.length() == 0)) {
                    failed = validator;
                    break;
                }
            }
            if (failed != null) {
                editText.setError(failed.getErrorMessage());
                valid = false;
            } else {
                editText.setError(null);
            }
        }
        return valid;
    }

    public static class EmptyValidator extends METValidator {
        public EmptyValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(CharSequence text, boolean isEmpty) {
            return !isEmpty;
        }
    }

    public static class EmailValidator extends METValidator {
        public EmailValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(CharSequence text, boolean isEmpty) {
            return Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }
    }

    /**
     * For optional email fields: an empty field passes.
     */
    public static class EmptyOrIsEmailValidator extends METValidator {
        public EmptyOrIsEmailValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(CharSequence text, boolean isEmpty) {
            return isEmpty || Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }
    }

    /**
     * Logins may hold only latin letters, digits and the underscore.
     */
    public static class LoginLettersValidator extends METValidator {
        public LoginLettersValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(CharSequence text, boolean isEmpty) {
            return text.toString().matches("[A-Za-z0-9_]+");
        }
    }

    public static class LengthValidator extends METValidator {
        private final int minLength;

        public LengthValidator(String errorMessage, int minLength) {
            super(errorMessage);
            this.minLength = minLength;
        }

        @Override
        public boolean isValid(CharSequence text, boolean isEmpty) {
            return text.length() >= minLength;
        }
    }
}
