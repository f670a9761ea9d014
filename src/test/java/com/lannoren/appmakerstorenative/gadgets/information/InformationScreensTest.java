/*
 * Drives the information gadget end to end through AppDriver against a StubServer. A tap path
 * leads down the tree to one item, whose contacts and route leave the app as intents, and the tag
 * filter dialog then narrows the top level. A second test builds tag groups through the Parcelable
 * CREATOR, so each group is read back as a parcel would restore it, and checks the static tag
 * intersection on them. The driver field is set only inside the first test, and both helpers read
 * it.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

import android.content.Intent;
import android.os.Parcel;
import android.util.SparseArray;

import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.data.AppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Information: the tree with its header, contacts, route and the tag filter. */
@RunWith(AppTestRunner.class)
public class InformationScreensTest {

    /**
     * Assigned at the start of the end-to-end test; tap and lastOutside dereference it, so calling
     * them before that throws a NullPointerException.
     */
    private AppDriver driver;

    /**
     * Each text is looked up only after the previous tap, so later texts may belong to screens
     * that earlier taps open.
     */
    private void tap(String... texts) {
        for (String text : texts) {
            driver.tap(driver.findByText(text));
        }
    }

    /**
     * Gives the data URI of the newest intent handed to another app; with no intent captured,
     * size() - 1 is -1 and get throws IndexOutOfBoundsException.
     */
    private String lastOutside() {
        List<Intent> outside = driver.takeOutsideIntents();
        return outside.get(outside.size() - 1).getDataString();
    }

    @Test
    public void theTreeOpensItemsWithContactsAndRouteAndTheTagFilterNarrowsIt() {
        // The server is stopped in finally, so a failed assertion does not leave it running into
        // the next test.
        StubServer server = AppDriver.startServer();
        try {
            driver = new AppDriver();
            driver.start();
            tap("City guide", "Museums", "City Museum");
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("City Museum", "1 Castle Square", "Culture, History")));
            tap("Email");
            assertEquals("mailto:info@museum.example", lastOutside());
            // the contacts change (as when the content is downloaded again): each shows once
            driver.app.getContentResolver().notifyChange(AppProvider.contentUri("contacts_and_socials"), null);
            driver.waitForIdle();
            // After the change notification the contacts are loaded again; counting "Email"
            // catches rows appended a second time instead of replaced.
            assertEquals(1, Collections.frequency(driver.visibleTexts(), "Email"));
            driver.menu("route");
            // The route intent carries the item's coordinates as q=latitude,longitude.
            assertEquals("google.navigation:q=52.2297,21.0122", lastOutside());
            driver.back();
            // Two backs leave the item and then the Museums list, returning to the top level where
            // both categories show.
            driver.back();
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Museums", "Parks")));
            driver.menu("filter");
            // With only Outdoor checked in Every tag mode, the assertions expect Parks kept and
            // Museums hidden.
            tap("Outdoor", "Every tag", "OK");
            assertTrue(driver.visibleTexts().contains("Parks"));
            assertFalse(driver.visibleTexts().contains("Museums"));
            driver.menu("filter");
            // Show all with Every tag brings both categories back.
            tap("Show all", "Every tag", "OK");
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Museums", "Parks")));
        } finally {
            server.stop();
        }
    }

    /**
     * The varargs are read in pairs (tag id, item id), so group(true, "Culture", 1, 10, 2, 11)
     * gives tags [1, 2] and items [10, 11]; an odd count throws ArrayIndexOutOfBoundsException at
     * i + 1. The write order (checked byte, tags, items, name) has to match the order the CREATOR
     * reads in.
     */
    private static InformationMainFragment.TagInfoHolder group(boolean checked, String name, Integer... tagAndItemIds) {
        ArrayList<Integer> tags = new ArrayList<>();
        ArrayList<Integer> items = new ArrayList<>();
        for (int i = 0; i < tagAndItemIds.length; i += 2) {
            tags.add(tagAndItemIds[i]);
            items.add(tagAndItemIds[i + 1]);
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeByte((byte) (checked ? 1 : 0));
        parcel.writeSerializable((Serializable) tags);
        parcel.writeSerializable((Serializable) items);
        parcel.writeString(name);
        // Rewinds the parcel so the CREATOR reads from the first byte written rather than from the
        // end.
        parcel.setDataPosition(0);
        return InformationMainFragment.TagInfoHolder.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void everyTagKeepsTheTagsOfItemsInAllCheckedGroups() {
        SparseArray<InformationMainFragment.TagInfoHolder> groups = new SparseArray<>();
        groups.put(0, group(true, "Culture", 1, 10, 2, 11));
        groups.put(1, group(true, "History", 3, 10, 4, 12));
        groups.put(2, group(false, "Art", 5, 11));
        // Worked case: in the checked groups, item 10 carries tag 1 (Culture) and tag 3 (History),
        // while items 11 and 12 each appear in only one checked group, so only 10's tags [1, 3]
        // remain; the unchecked Art group does not exclude item 10.
        assertEquals("[1, 3]", InformationDialogTagsFragment.tagsOfItemsWithEveryCheckedTag(groups).toString());
        groups.get(0).setChecked(false);
        groups.get(1).setChecked(false);
        // With no group checked the result is empty, not every tag.
        assertEquals("[]", InformationDialogTagsFragment.tagsOfItemsWithEveryCheckedTag(groups).toString());
    }
}
