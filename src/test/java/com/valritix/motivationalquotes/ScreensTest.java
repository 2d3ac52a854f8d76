/*
 * Checks the screens through Robolectric and the Start host: the author list with each author's
 * quote count, the search box, opening an author's quotes, and AlertDialogManager's OK button. ALL
 * is the full author list as Start.texts renders it, one indented "name count" row per line, in
 * name order.
 */
package com.valritix.motivationalquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static final String ALL = "\n  Benjamin Franklin 2\n  Confucius 1\n  Marcus Aurelius 2\n  Ralph Waldo Emerson 0\n  Seneca 2\n";
	Start host = new Start();

	@Test
	public void authorsScreenListsAuthorsByNameWithQuoteCountsAndChecksForUpdates() {
		// setup runs the whole start-up, which also starts CheckUpdatesService; without the host,
		// that start is only recorded and never run.
		AuthorsActivity authors = Robolectric.buildActivity(AuthorsActivity.class).setup().get();
		assertEquals(ALL, Start.texts(authors.list));
		assertEquals(CheckUpdatesService.class.getName(),
				shadowOf(authors).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void authorsScreenAndUpdateCheckRunOnAnEmptyDatabase() {
		new DAO(RuntimeEnvironment.getApplication());
		android.database.sqlite.SQLiteDatabase data = new DataBaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// With both tables emptied, the test passes as long as the authors screen and the update
		// check throw nothing.
		data.delete("quotes", null, null);
		data.delete("authors", null, null);
		AuthorsActivity authors = Robolectric.buildActivity(AuthorsActivity.class).setup().get();
		// The banner's text shows that loadAd was called on the layout's adView.
		assertEquals("Ad banner (stand-in)", ((android.widget.TextView) authors.findViewById(R.id.adView)).getText());
		// startCommand runs the service's start on this thread, with flags 0 and start id 1.
		Robolectric.buildService(CheckUpdatesService.class).create().startCommand(0, 1);
	}

	@Test
	public void searchFiltersByNameOrWordStartAndHidingItClears() throws Exception {
		host.step("launch");
		AuthorsActivity authors = (AuthorsActivity) host.top();
		host.step("tap Search");
		host.step("type ma");
		assertEquals("\n  Marcus Aurelius 2\n", Start.texts(authors.list));
		// "WAL" finds Waldo although the case differs, and "aldo" then finds nothing although it
		// lies inside Waldo, so matching ignores case and looks only at the start of the name or
		// of a word in it.
		host.step("type WAL");
		assertEquals("\n  Ralph Waldo Emerson 0\n", Start.texts(authors.list));
		host.step("type aldo");
		assertEquals("\n", Start.texts(authors.list));
		host.step("tap Search");
		assertEquals(View.GONE, authors.inputSearch.getVisibility());
		assertEquals("", authors.inputSearch.getText().toString());
		assertEquals(ALL, Start.texts(authors.list));
	}

	@Test
	public void clickOnAuthorOpensHisQuotesAlsoInFilteredList() throws Exception {
		host.step("launch");
		host.step("tap Marcus Aurelius");
		assertEquals("1", host.top().getIntent().getStringExtra("AuthorId"));
		assertEquals(3, host.top().getIntent().getIntExtra("quotesType", 0));
		assertEquals("\n  Waste no more time arguing about what a good man should be. Be one."
				+ "\n  Very little is needed to make a happy life; it is all within yourself, in your way of thinking.\n",
				Start.texts(((QuotesActivity) host.top()).getListView()));
		// Second launch: in the filtered list Seneca is row 0, yet the tap opens Seneca's quotes
		// and not those of the first author in the full list.
		host.step("launch");
		host.step("tap Search");
		host.step("type sen");
		host.step("tap Seneca");
		assertEquals("\n  While we are postponing, life speeds by.\n  It is not because things are difficult that we do not dare;"
				+ " it is because we do not dare that they are difficult.\n",
				Start.texts(((QuotesActivity) host.top()).getListView()));
	}

	@Test
	public void alertDialogHasOkButtonOnlyWithStatus() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AlertDialogManager().showAlertDialog(activity, "Title", "Message", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Message", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		// A null status keeps the OK button in the dialog but leaves it gone from sight.
		new AlertDialogManager().showAlertDialog(activity, "Title", "Message", null);
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}
}
