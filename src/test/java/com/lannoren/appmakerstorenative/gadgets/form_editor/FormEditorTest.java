/*
 * Tests the form gadget end to end on the served app. Tests may edit the served form JSON first,
 * then open the form, fill fields found by their label or hint, and tap Send. They check the shown
 * texts and the multipart parts the server recorded in formResults. The form's copy box depends on
 * the token in DataStore, so setUp clears it, and one test sets it before reopening the form.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.data.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The form gadget "Contact form" of the sample app from the app's start: Name (input, kept), Topic
 * (select; Complaint shows Complaint details), Date of visit, Interests (multiselect; Museums shows
 * the ticket photo) and Your email (address, kept).
 */
@RunWith(AppTestRunner.class)
public class FormEditorTest {

    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        driver = new AppDriver();
        // With no token the form is shown as for a signed-out user, so it has no copy box.
        DataStore.LoginUser.setToken(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tap(String... texts) {
        for (String text : texts) {
            driver.tap(driver.findByText(text));
        }
    }

    private void openForm() {
        driver.start();
        tap("Contact form");
    }

    private JsonObject formGadget() {
        for (JsonElement g : server.app().getAsJsonArray("gadgets")) {
            if ("form_editor".equals(g.getAsJsonObject().get("key").getAsString())) {
                return g.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no form gadget");
    }

    private void fillMandatory(String email) {
        // The two mandatory fields are found by their hint texts.
        driver.type("Your full name", "Jan Kowalski");
        driver.type("We answer to this address", email);
    }

    private String sent(String part) {
        // Reads a part of the latest posted form as UTF-8; a part that was not posted gives null.
        Map<String, byte[]> form = server.formResults().get(server.formResults().size() - 1);
        return form.containsKey(part) ? new String(form.get(part), StandardCharsets.UTF_8) : null;
    }

    @Test
    public void theFormShowsItsHeaderAndFieldsAndTheCopyBoxOnlyToASignedInUser() {
        openForm();
        List<String> texts = driver.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Write to us", "We answer within two days.",
                "Name", "Topic", "Question", "Date of visit", "Interests", "Parks", "Museums", "Your email")));
        // Fields appear in the served order: Name before Topic, Interests before Your email.
        assertTrue(texts.indexOf("Name") < texts.indexOf("Topic") && texts.indexOf("Interests") < texts.indexOf("Your email"));
        assertNotNull(((ImageView) driver.findById("image")).getDrawable());
        // Signed out, the form has no send_copy view.
        assertNull(driver.findById("send_copy"));

        DataStore.LoginUser.setToken("token-of-anna");
        // Leaving and reopening builds the form again, now for a signed-in user, so the copy box
        // appears.
        driver.back();
        tap("Contact form");
        fillMandatory("jan@example.com");
        tap("Send me a copy", "Send");
        // Ticking the box posts send_copy_to_user as the string true.
        assertEquals("true", sent("send_copy_to_user"));
    }

    @Test
    public void theSelectAndTheCheckBoxesShowAndHideTheirConditionalFields() {
        openForm();
        assertNull(driver.findByText("Complaint details"));
        tap("Question", "Complaint");
        assertNotNull(driver.findByText("Complaint details"));
        // Switching back to Question hides the conditional field again.
        tap("Complaint", "Question");
        assertNull(driver.findByText("Complaint details"));

        assertNull(driver.findByText("Museum ticket photo"));
        tap("Museums");
        assertNotNull(driver.findByText("Museum ticket photo"));
        // Unticking Museums hides the ticket photo field.
        tap("Museums");
        assertNull(driver.findByText("Museum ticket photo"));
    }

    @Test
    public void anImageFieldShowsThePictureTakenWithTheCameraAndSendsIt() throws Exception {
        openForm();
        tap("Museums", "Select file", "Take a photo");
        driver.takePicture();
        String path = ((TextView) driver.findById("text_view_path")).getText().toString();
        assertTrue(path, path.endsWith(".jpg"));
        ImageView picture = (ImageView) driver.findById("imageView");
        // The drawable is polled up to 50 times at 100 ms each, so it gets at most 5 s to load.
        for (int i = 0; i < 50 && picture.getDrawable() == null; i++) {
            Thread.sleep(100);
            driver.waitForIdle();
        }
        assertNotNull(picture.getDrawable());

        fillMandatory("jan@example.com");
        tap("Send");
        // The photo field's part must hold a non-empty body.
        assertTrue(server.formResults().get(0).get("field[1206]").length > 0);
    }

    @Test
    public void aPictureChosenAfterTheScreenWasRecreatedGoesToItsField() throws Exception {
        openForm();
        tap("Museums", "Select file", "Choose from gallery");
        // The activity is recreated between choosing the gallery and receiving the picture.
        driver.controller.recreate();
        driver.waitForIdle();
        driver.pickPicture();
        tap("Museums");
        String path = ((TextView) driver.findById("text_view_path")).getText().toString();
        // The path still reaches the image field and ends with the picked file's name.
        assertTrue(path, path.endsWith("picture.jpg"));
    }

    @Test
    public void sendRefusesEmptyMandatoryFieldsAndAMalformedAddressThenPostsTheVisibleFields() {
        openForm();
        tap("Send");
        assertTrue(driver.visibleTexts().contains("Please fix the errors and try again"));
        tap("OK");
        // An address with no dot after the @ is refused like the empty fields.
        fillMandatory("jan@example");
        tap("Send");
        assertTrue(driver.visibleTexts().contains("Please fix the errors and try again"));
        tap("OK");
        // Neither refused send posted anything.
        assertTrue(server.formResults().isEmpty());

        driver.type("We answer to this address", "jan@example.com");
        tap("Send");
        assertTrue(driver.visibleTexts().contains("Data sent successfully"));
        assertEquals("Jan Kowalski", sent("field[1201]"));
        assertEquals("12101", sent("field[1202]"));
        // The unticked Interests group is posted as an empty string.
        assertEquals("", sent("field[1205]"));
        // Complaint details is hidden, so its part is not posted, and signed out there is no copy
        // flag.
        assertNull(sent("field[1203]"));
        assertNull(sent("send_copy_to_user"));
    }

    @Test
    public void aFormTheServerRefusesShowsTheSendError() {
        // a mandatory field that the form hides: the app does not check it, the server answers 422
        formGadget().getAsJsonArray("items").get(2).getAsJsonObject().addProperty("is_mandatory", true);
        openForm();
        fillMandatory("jan@example.com");
        tap("Send");
        assertTrue(driver.visibleTexts().contains("Sending failed"));
        // The server refuses the form, so nothing is recorded, and the app shows its send error.
        assertTrue(server.formResults().isEmpty());
    }

    @Test
    public void aFormTheServerFailsToKeepShowsTheSendError() {
        // The server answers form posts with status 500 here.
        server.failFormResults(500);
        openForm();
        fillMandatory("jan@example.com");
        tap("Send");
        assertTrue(driver.visibleTexts().contains("Sending failed"));
    }

    @Test
    public void resetAsksAndClearsAndTheKeptFieldsComeBackOnTheNextVisit() {
        openForm();
        fillMandatory("jan@example.com");
        tap("Question", "Complaint");
        // Sends the form and dismisses the success dialog.
        tap("Send", "OK");
        driver.back();

        tap("Contact form");
        // Name and email are kept for the next visit, and the topic comes back as Question.
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Jan Kowalski", "jan@example.com", "Question")));
        ((EditText) driver.findByText("Jan Kowalski")).setText("Someone else");
        tap("Museums", "Reset", "Cancel");
        // Cancelling the reset dialog keeps the edited name.
        assertTrue(driver.visibleTexts().contains("Someone else"));
        tap("Reset");
        assertTrue(driver.visibleTexts().contains("Clear the form?"));
        tap("OK");
        assertTrue(driver.visibleTexts().contains("Jan Kowalski"));
        // Confirming the reset brings back the kept name and unticks Museums, which hides its
        // ticket photo.
        assertNull(driver.findByText("Museum ticket photo"));
    }

    @Test
    public void rulesCombineWithAllOrAnyAndIsOrIsNotAndCanHide() {
        // Complaint details hidden when the topic is Complaint and Parks is checked; the ticket
        // photo shown when the topic is not Question or Museums is checked
        formGadget().add("conditional-logic", JsonParser.parseString("{"
                + "\"1203\": {\"action_type\": \"hide\", \"logic_type\": \"all\", \"rules\": ["
                + "{\"field\": 1202, \"operator\": \"is\", \"input\": 12102}, {\"field\": 1205, \"operator\": \"is\", \"input\": 12111}]},"
                + "\"1206\": {\"action_type\": \"show\", \"logic_type\": \"any\", \"rules\": ["
                + "{\"field\": 1202, \"operator\": \"is_not\", \"input\": 12101}, {\"field\": 1205, \"operator\": \"is\", \"input\": 12112}]}}"));
        openForm();
        // With Question and nothing ticked, the all-rule for hiding fails, so Complaint details
        // shows, and the any-rule for showing fails, so the photo is hidden.
        assertNotNull(driver.findByText("Complaint details"));
        assertNull(driver.findByText("Museum ticket photo"));
        tap("Question", "Complaint");
        assertNotNull(driver.findByText("Complaint details"));
        // Complaint makes the topic not Question, which meets the any-rule, while hiding still
        // needs Parks.
        assertNotNull(driver.findByText("Museum ticket photo"));
        tap("Parks");
        // Complaint together with Parks meets both parts of the all-rule, so Complaint details is
        // hidden.
        assertNull(driver.findByText("Complaint details"));
        tap("Complaint", "Question", "Museums");
        assertNotNull(driver.findByText("Complaint details"));
        // Back on Question, the hide rule fails again, and Museums alone meets the any-rule.
        assertNotNull(driver.findByText("Museum ticket photo"));
    }
}
