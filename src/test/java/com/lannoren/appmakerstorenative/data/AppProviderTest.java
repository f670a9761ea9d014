/*
 * Exercises AppProvider's URI forms through the application's content resolver. The gadget helper
 * builds rows whose _id and position are equal, and count queries a URI and closes the cursor. The
 * tests cover item URIs, which narrow by _id and combine with a selection, limit URIs, the default
 * replacing insert against the INSERT conflict mode, no-notify URIs, and batches that must fail as
 * a whole.
 */
package com.lannoren.appmakerstorenative.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannoren.appmakerstorenative.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The provider's URI forms over the shipped database.
 */
@RunWith(AppTestRunner.class)
public class AppProviderTest {

    /**
     * One resolver serves both the writes and the Robolectric shadow that records notified URIs.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues gadget(long id, String title) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        // Position is set equal to the id, so id 2 has position 2.
        values.put("position", (int) id);
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor c = resolver.query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void itemUrisAndTheLimitNarrowTheRows() {
        resolver.bulkInsert(AppProvider.contentUri("gadget"), new ContentValues[]{gadget(1, "a"), gadget(2, "b"), gadget(3, "c")});

        assertEquals(3, count(AppProvider.contentUri("gadget"), null));
        // The item URI for id 2 returns one of the three rows. A limit of 2 returns two rows.
        assertEquals(1, count(AppProvider.contentUri("gadget", 2), null));
        assertEquals(2, count(AppProvider.contentUriWithLimit("gadget", 2), null));
        // an item URI is ANDed with the selection
        assertEquals(0, count(AppProvider.contentUri("gadget", 2), "title = ?", "a"));
        // Id 3 still has title "c", so the update matches one row and renames it "z".
        assertEquals(1, resolver.update(AppProvider.contentUri("gadget", 3), gadget(3, "z"), "title = ?", new String[]{"c"}));
        assertEquals(1, resolver.delete(AppProvider.contentUri("gadget", 1), null, null));
        assertEquals(2, count(AppProvider.contentUri("gadget"), null));
    }

    @Test
    public void insertsReplaceByDefaultAndTheInsertModeKeepsTheFirstRow() {
        resolver.insert(AppProvider.contentUri("gadget"), gadget(1, "first"));
        // Inserting the same _id again replaces the row, so "second" is kept and "first" is gone.
        resolver.insert(AppProvider.contentUri("gadget"), gadget(1, "second"));
        // In INSERT mode the conflicting row is not written. The call must return without
        // throwing, since nothing catches here.
        resolver.bulkInsert(AppProvider.contentUriBulkInsert("gadget", AppProvider.BulkInsertConflictMode.INSERT),
                new ContentValues[]{gadget(1, "third")});

        assertEquals(1, count(AppProvider.contentUri("gadget"), "title = ?", "second"));
        assertEquals(1, count(AppProvider.contentUri("gadget"), null));
    }

    @Test
    public void noNotifyUrisWriteWithoutTellingObservers() {
        resolver.insert(AppProvider.contentUriNoNotify("gadget"), gadget(1, "quiet"));
        // The no-notify insert leaves the shadow's list of notified URIs empty.
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());

        resolver.insert(AppProvider.contentUri("gadget"), gadget(2, "told"));
        assertFalse(shadowOf(resolver).getNotifiedUris().isEmpty());
    }

    @Test
    public void aBatchIsAppliedWhole() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(AppProvider.contentUri("gadget")).withValues(gadget(1, "a")).build());
        // The second operation names a table the provider does not know.
        ops.add(ContentProviderOperation.newInsert(AppProvider.contentUri("no_such_table")).withValues(gadget(2, "b")).build());
        try {
            resolver.applyBatch(AppProvider.AUTHORITY, ops);
        } catch (RuntimeException expected) {
            // the unknown path fails the batch
        }
        // Zero gadget rows means the first insert was rolled back along with the failed one.
        assertEquals(0, count(AppProvider.contentUri("gadget"), null));
    }
}
