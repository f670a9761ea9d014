/*
 * Checks the single validators of MaterialEditTextMassValidator against sample text, then checks
 * its validate() over fields registered with add. For validate(), each failing field shows the
 * message of its first failing validator as its error, and errors on passing fields are cleared.
 * Robolectric gives the MaterialEditText widgets an application context.
 */
package com.lannoren.appmakerstorenative.utils;

import com.lannoren.appmakerstorenative.AppTestRunner;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MaterialEditTextMassValidatorTest {

    /**
     * These two validators are shared by both tests, and their messages are the strings that the
     * second test compares with getError().
     */
    private final MaterialEditTextMassValidator.EmptyValidator empty = new MaterialEditTextMassValidator.EmptyValidator("empty");
    private final MaterialEditTextMassValidator.EmailValidator email = new MaterialEditTextMassValidator.EmailValidator("email");

    @Test
    public void eachValidatorAcceptsAndRejects() {
        // Empty text fails here even with the second flag true, unlike the optional email
        // validator below, which accepts it.
        assertFalse(empty.isValid("", true));
        assertTrue(empty.isValid("a", false));
        assertTrue(email.isValid("a@b.com", false));
        assertFalse(email.isValid("a@b", false));
        MaterialEditTextMassValidator.EmptyOrIsEmailValidator optional = new MaterialEditTextMassValidator.EmptyOrIsEmailValidator("email");
        assertTrue(optional.isValid("", true));
        assertFalse(optional.isValid("a@", false));
        MaterialEditTextMassValidator.LoginLettersValidator login = new MaterialEditTextMassValidator.LoginLettersValidator("login");
        assertTrue(login.isValid("ben_k2", false));
        assertFalse(login.isValid("ben k", false));
        // With a limit of 6, the six-character "secret" passes and the five-character "secre"
        // fails.
        MaterialEditTextMassValidator.LengthValidator length = new MaterialEditTextMassValidator.LengthValidator("short", 6);
        assertTrue(length.isValid("secret", false));
        assertFalse(length.isValid("secre", false));
    }

    @Test
    public void validateMarksEveryFailingFieldWithItsFirstFailureAndClearsTheOthers() {
        MaterialEditText first = new MaterialEditText(RuntimeEnvironment.getApplication());
        MaterialEditText second = new MaterialEditText(RuntimeEnvironment.getApplication());
        MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
        // The first field gets two validators in this order, so while both fail only the empty
        // validator's message is shown.
        validator.add(first, empty);
        validator.add(first, email);
        validator.add(second, empty);
        // Both fields start with no text, so each one fails its empty check.
        assertFalse(validator.validate());
        assertEquals("empty", first.getError().toString());
        assertEquals("empty", second.getError().toString());
        first.setText("x");
        second.setText("y");
        // The first field now has text but no email, so it shows the email message, while the
        // second field passes and its error is cleared to null.
        assertFalse(validator.validate());
        assertEquals("email", first.getError().toString());
        assertNull(second.getError());
        first.setText("x@y.com");
        // Every validator passes now, so validate() returns true and no error is left.
        assertTrue(validator.validate());
        assertNull(first.getError());
    }
}
