/*
 * Robolectric tests of DB on the application context: notice ids, GetDate's results, and how
 * setters act before and after SetIsReged.
 */
package com.synofen.Con8BallComp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store's rules as DB's comments state them. */
@RunWith(RobolectricTestRunner.class)
public class DBTest {

    DB db = new DB(RuntimeEnvironment.getApplication());

    @Test
    public void noticIdsAreRemembered() {
        assertFalse(db.isShowed("a"));
        db.addid("a");
        assertTrue(db.isShowed("a"));
        assertFalse(db.isShowed("b"));
    }

    @Test
    public void getDateIsEmptyWithoutRowsAndNullWithoutADate() {
        assertEquals("", db.GetDate());
        db.SetUserName("sara");
        assertNull(db.GetDate());
        db.SetDate("2026-12-15");
        // SetDate stores the text as given and GetDate returns it unchanged.
        assertEquals("2026-12-15", db.GetDate());
    }

    @Test
    public void settersInsertBeforeRegistrationAndUpdateAllRowsAfter() {
        db.SetUserName("sara");
        db.SetEmail("sara@x.com");
        assertEquals("sara", db.GetUserName());
        // the email went into a second row, and the getters read the first
        assertNull(db.GetEmail());
        assertFalse(db.isReged());

        // From here setters update every row, so the email reaches the first row the getters read.
        db.SetIsReged();
        db.SetEmail("sara@x.com");
        db.SetCompId("c1");
        assertEquals("sara@x.com", db.GetEmail());
        assertTrue(db.isReged() && db.CompId("c1"));
        // CompId(null) returns false rather than throwing.
        assertFalse(db.CompId("c2") || db.CompId(null));

        db.SetUnReged();
        assertFalse(db.isReged());
    }
}
