/*
 * Exercises the DAO on Robolectric's application against the bundled data. Each test needs a fresh
 * copy, because the counts assume no rows added by other tests: seven bundled quotes with web ids
 * up to 7, authors up to 5, and notify_me on.
 */
package com.valritix.motivationalquotes;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {
	DAO db = new DAO(RuntimeEnvironment.getApplication());

	@Test
	public void quotesComeInPagesOfFifty() {
		db.open();
		for (int i = 0; i < 60; i++) {
			db.addQuote("Quote " + i, 3, 100 + i);
		}
		// 67 is the 60 added plus the 7 bundled quotes.
		assertEquals(67, (int) db.getQuotesCount());
		// A page starts at the given offset and holds at most 50 rows: from offset 50 of 67, 17
		// remain; from offset 1000, none.
		assertEquals(50, db.getQuotes("0").getCount());
		Cursor second = db.getQuotes("50");
		assertEquals(17, second.getCount());
		// The cursor comes back already on its first row, in the DAO's own order, which puts
		// "Quote 43" first on the second page.
		assertEquals("Quote 43", second.getString(second.getColumnIndex("qu_text")));
		// The author is joined in by web id: qu_author 3 reads back as its au_name.
		assertEquals("Confucius", second.getString(second.getColumnIndex("au_name")));
		assertEquals(0, db.getQuotes("1000").getCount());
	}

	@Test
	public void favoritesGoOnAndOff() {
		db.open();
		assertEquals(0, db.getFavoriteQuotes().getCount());
		// "1" turns the favorite flag on and "0" turns it off again.
		db.addOrRemoveFavorites("3", "1");
		Cursor favorites = db.getFavoriteQuotes();
		assertEquals(1, favorites.getCount());
		assertEquals("While we are postponing, life speeds by.", favorites.getString(favorites.getColumnIndex("qu_text")));
		db.addOrRemoveFavorites("3", "0");
		assertEquals(0, db.getFavoriteQuotes().getCount());
	}

	@Test
	public void settingsUpdateAlsoAfterClose() {
		// Called before any open: getSettings and updateSetting work on a closed DAO, and column 0
		// holds notify_me, which is "1" in the bundled data.
		assertEquals("1", db.getSettings().getString(0));
		db.closeDatabase();
		db.updateSetting("notify_me", "0");
		assertEquals("0", db.getSettings().getString(0));
	}

	@Test
	public void addedAuthorAndQuoteMoveTheLastWebIds() {
		db.open();
		// The last ids are the highest web ids, and addAuthor and addQuote raise them.
		assertEquals(5, db.getLastAuthor());
		assertEquals(7, db.getLastQuote());
		db.addAuthor("Lao Tzu", "", 6);
		db.addQuote("A journey of a thousand miles begins with a single step.", 6, 8);
		assertEquals(6, db.getLastAuthor());
		assertEquals(8, db.getLastQuote());
		Cursor quote = db.getOneQuote("8");
		assertEquals("Lao Tzu", quote.getString(quote.getColumnIndex("au_name")));
		assertEquals(1, db.getAuthorQuotes("6").getCount());
		// The quote-of-the-day id names an existing quote.
		assertEquals(1, db.getOneQuote(String.valueOf(db.getQotdId())).getCount());
	}
}
