/*
 * Drives the app's login flows end to end against a StubServer, through an AppDriver that starts
 * the app, taps views, types text and switches the network. Each test starts one server in setUp
 * and stops it in tearDown. Tests change the served status or app JSON before driver.start(). They
 * then assert on the texts the app shows, on the server's request log, or on the login_user row in
 * AppProvider. awaitText and awaitRequest poll with waitForIdle until the app has handled an
 * answer, so assertions run after the asynchronous requests finish.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login jobs from the app's start, against the stand-in server's end users. */
@RunWith(AppTestRunner.class)
public class LoginFlowTest {

    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        driver = new AppDriver();
        // Clearing the stored token first means a token remembered by an earlier test cannot carry
        // this test past the login screen.
        DataStore.LoginUser.setToken(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswordThenRemembersTheToken() {
        // The tests that set protection reach the login form right after start; the tests that
        // leave it off open the form through the profile menu instead.
        server.status().addProperty("protection", true);
        driver.start();
        tapId("buttonLogin");
        // With both fields empty the tap must be refused in the app, so no request mentioning
        // signin reaches the server log.
        assertFalse(server.requests().toString().contains("signin"));
        signIn("anna", "wrong", false);
        awaitText("Login or password is incorrect");
        // Passing true ticks the remember box, and that is what lets the restart below land on the
        // gadget list again without signing in.
        signIn("anna", "secret1", true);
        awaitText("City guide");
        driver.restart();
        awaitText("City guide");
    }

    @Test
    public void signInShowsTheServersMessageAndGivesTheButtonBackOffline() {
        server.status().addProperty("protection", true);
        driver.start();
        // Going offline before the first sign-in makes that request fail.
        driver.setNetwork(false);
        signIn("ben_k", "letmein", false);
        awaitText("Request error");
        // After the failed request the login button must be enabled again, or the retry below
        // could not be tapped.
        assertTrue(driver.findById("buttonLogin").isEnabled());
        driver.setNetwork(true);
        // Changing the served app's uid makes the server refuse the sign-in, and the asserted text
        // is that server message shown as it came.
        server.app().addProperty("uid", "other");
        tapId("buttonLogin");
        awaitText("No app sample-app");
    }

    @Test
    public void forgotPasswordChecksTheEmailAndAnswersKnownAndUnknownOnes() {
        server.status().addProperty("protection", true);
        driver.start();
        driver.tap(driver.findByText("Forgot password?"));
        driver.type("edit_text_email", "nobody");
        tapId("button_continue");
        // An address without an @ is refused in the app, so no forgot_password request is sent.
        assertFalse(server.requests().toString().contains("forgot_password"));
        driver.type("edit_text_email", "nobody@example.com");
        tapId("button_continue");
        awaitText("No end user with the email nobody@example.com");
        driver.type("edit_text_email", "anna@example.com");
        tapId("button_continue");
        awaitText("Password reset");
    }

    @Test
    public void signUpNeedsThePolicyAndUnusedLoginThenOpensTheList() throws Exception {
        server.status().addProperty("protection", true);
        driver.start();
        driver.tap(driver.findByText("Sign up"));
        // The first login tried is one the server already has; the other fields are valid.
        typeSignUp("anna");
        tapId("button_edit_text_add_avatar");
        driver.tap(driver.findByText("Take a photo"));
        driver.takePicture();
        // The avatar button's label changing shows that the taken photo reached the form.
        awaitText("Change avatar");
        tapId("button_submit");
        // The first submit is refused in the app because the policy box is still unticked.
        awaitText("The privacy policy is not accepted");
        tapId("text_view_privacy_policy_check_box");
        tapId("button_submit");
        // With the policy accepted, the taken login is refused by the server, and its answer is
        // shown.
        awaitText("You provided incorrect data, check login or email");
        driver.type("edit_text_login", "carla");
        tapId("button_submit");
        awaitText("City guide");
        driver.restart();
        // The box is left unticked here: the sign-in only succeeds if the new account was stored
        // on the server with its password.
        signIn("carla", "secret3", false);
        awaitText("City guide");
    }

    @Test
    public void signUpWithObligatoryFieldsShowsTheReducedForm() {
        driver.start();
        // With city and country as the obligatory list, only those fields are built: city is
        // visible, while zip code, birth date and gender are absent from the view tree.
        LoginSignUpFragment fragment = LoginSignUpFragment.newInstance(null,
                LoginEditProfile.newInstanceBundle(new ArrayList<>(Arrays.asList("city", "country"))));
        ((FragmentActivity) driver.activity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();
        driver.waitForIdle();
        assertEquals(View.VISIBLE, driver.findById("edit_text_city").getVisibility());
        assertEquals(null, driver.findById("edit_text_zip_code"));
        assertEquals(null, driver.findById("date_picker_birthdate"));
        assertEquals(null, driver.findById("radio_group_gender"));
        // the login screen hands its list to the sign-up factory itself
        ((FragmentActivity) driver.activity()).getSupportFragmentManager().beginTransaction().replace(R.id.container,
                LoginSignUpFragment.newInstance(null, null, new ArrayList<>(Arrays.asList("zip")))).commit();
        driver.waitForIdle();
        // The three-argument factory gets the list directly; with only zip, the zip field shows
        // and city is gone.
        assertEquals(View.VISIBLE, driver.findById("edit_text_zip_code").getVisibility());
        assertEquals(null, driver.findById("edit_text_city"));
    }

    @Test
    public void signUpWithoutCountriesIsRefusedAndLeavingItWhileItIsSentKeepsTheLogin() {
        server.status().addProperty("protection", true);
        driver.start();
        // Offline, the sign-up form cannot load its country list.
        driver.setNetwork(false);
        driver.tap(driver.findByText("Sign up"));
        fillSignUp();
        // Without countries the submit is refused in the app before any request is made.
        awaitText("Please fix the errors and try again");
        driver.setNetwork(true);
        driver.back();
        driver.tap(driver.findByText("Sign up"));
        fillSignUp();
        // Going back right after submit, before the answer arrives; awaitRequest then shows the
        // request still went out, and the login screen ends up shown.
        driver.back();
        awaitRequest("signup.json");
        awaitText("Forgot password?");
    }

    @Test
    public void profileEditWithoutCountriesIsRefusedAndARotationWhileItIsSentKeepsTheChange() {
        driver.start();
        driver.menu("menu_item_profile");
        signIn("anna", "secret1", true);
        // This street line appears once the signed-in user's profile has loaded.
        awaitText("Invalidenstr. 1");
        driver.setNetwork(false);
        driver.tap(driver.findByText("Edit profile"));
        // As in sign-up, a form without its countries is refused locally.
        tapId("button_submit");
        awaitText("Please fix the errors and try again");
        driver.setNetwork(true);
        tapId("button_cancel");
        driver.tap(driver.findByText("Edit profile"));
        driver.type("edit_text_city", "Hamburg");
        // performClick is called directly and the activity is recreated at once, so the rotation
        // falls while the update is being sent.
        driver.findById("button_submit").performClick();
        driver.controller.recreate();
        awaitRequest("update.json");
        // The stored row must hold the new city even though the screen that sent the update was
        // destroyed.
        Cursor row = driver.app.getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
        row.moveToFirst();
        assertEquals("Hamburg", row.getString(row.getColumnIndex("city")));
        row.close();
    }

    /** Fills the sign-up form and taps submit, without waiting for the answer. */
    private void fillSignUp() {
        typeSignUp("carla");
        tapId("text_view_privacy_policy_check_box");
        driver.findById("button_submit").performClick();
    }

    /** Types Carla's details into the sign-up form under the given login. */
    private void typeSignUp(String login) {
        driver.type("edit_text_login", login);
        driver.type("edit_text_password", "secret3");
        driver.type("edit_text_email", "carla@example.com");
        driver.type("edit_text_first_name", "Carla");
        driver.type("edit_text_last_name", "Diaz");
        driver.type("edit_text_phone", "+44 20 7946 0000");
        driver.type("Favourite place", "Hyde Park");
        driver.type("Newsletter", "no");
    }

    /** Waits until the server got that request and the app has taken its answer. */
    private void awaitRequest(String path) {
        // The request log is checked again after each idle pass. A final pass runs after the path
        // appears so the app has handled the answer before the caller reads state.
        while (!server.requests().toString().contains(path)) {
            driver.waitForIdle();
        }
        driver.waitForIdle();
    }

    @Test
    public void profileShowsTheUserAndEditingKeepsTheStoredToken() {
        driver.start();
        driver.menu("menu_item_profile");
        signIn("anna", "secret1", true);
        awaitText("Invalidenstr. 1");
        driver.tap(driver.findByText("Edit profile"));
        driver.type("edit_text_email", "");
        tapId("button_submit");
        // An empty email is refused in the app, so no update.json request is made.
        assertFalse(server.requests().toString().contains("update.json"));
        driver.type("edit_text_email", "anna.berg@example.com");
        driver.type("edit_text_city", "Hamburg");
        tapId("button_submit");
        awaitText("Profile updated");
        awaitText("Hamburg");
        Cursor row = driver.app.getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
        row.moveToFirst();
        // The token column must still equal the token held in DataStore, which shows the profile
        // update kept it.
        assertEquals(DataStore.LoginUser.getToken(), row.getString(row.getColumnIndex("token")));
        assertEquals("anna.berg@example.com", row.getString(row.getColumnIndex("email")));
        row.close();
        driver.tap(driver.findByText("Change password"));
        driver.type("edit_text_password", "newpass1");
        driver.type("edit_text_password_confirm", "newpass1");
        tapId("button_submit");
        awaitText("Password changed");
        // After the password change the app stays on ShowUserActivity.
        assertTrue(driver.activity() instanceof ShowUserActivity);
    }

    @Test
    public void logOutOnAProtectedAppReturnsToTheLoginForGood() {
        server.status().addProperty("protection", true);
        driver.start();
        signIn("ben_k", "letmein", true);
        awaitText("City guide");
        driver.menu("menu_item_user_logout");
        awaitText("Forgot password?");
        driver.restart();
        // Logging out also clears the remembered sign-in, so the restart shows the login form
        // again.
        awaitText("Forgot password?");
    }

    private void signIn(String login, String password, boolean remember) {
        driver.type("editTextLogin", login);
        driver.type("editTextPassword", password);
        // Only a true value taps the box. A false value leaves it as it is, which is unticked on a
        // fresh login form.
        if (remember) {
            tapId("checkBox");
        }
        tapId("buttonLogin");
    }

    private void tapId(String id) {
        driver.tap(driver.findById(id));
    }

    /**
     * Waits out RoboSpice's retries, which delay a failure by some seconds. The text may also be
     * on the activity behind a dialog (a snackbar).
     */
    private void awaitText(String text) {
        // The deadline is 40 000 ms, which is 40 s.
        long end = System.currentTimeMillis() + 40000;
        // The text counts as shown when visibleTexts has it or when the walk over the activity's
        // decor view finds it, which covers a snackbar behind a dialog.
        while (!driver.visibleTexts().contains(text) && !shownBehind(driver.activity().getWindow().getDecorView(), text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("\"" + text + "\" not shown: " + driver.visibleTexts());
            }
            driver.waitForIdle();
        }
    }

    private static boolean shownBehind(View view, String text) {
        // The match must be exact and the view must be shown, so hidden TextViews with the same
        // text do not count.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof check in the loop condition ends the walk at leaf views, which then
        // return false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shownBehind(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
