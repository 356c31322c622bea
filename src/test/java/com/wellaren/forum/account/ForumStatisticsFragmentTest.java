/*
 * Drives the forum statistics screen: it opens the forum module, taps the last row of its forum
 * card, and builds ForumStatisticsActivity from the intent that tap started. After App.runTasks
 * lets the statistics load finish, the statistics card is read row by row as "label value"
 * strings. The tests cover counts served by the local server, counts the server leaves out,
 * failures shown through the empty view and a toast, cutting of long values, and refresh not
 * queuing a second load while one is pending.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.App;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticItem;
import com.saban.power.rangers.bakar.R;

import forumserver.ForumServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {

	/**
	 * One test stops this server and assigns a new one to forum.server, started on a different
	 * data file.
	 */
	@Rule
	public final App.Forum forum = new App.Forum();
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private ForumStatisticsActivity activity;

	/** Opens the statistics screen from the forum module's account screen. */
	private ForumStatisticsFragment openStatistics() {
		MainActivity main = App.open("Forum");
		// The forum card has its rows only after the load has run.
		App.runTasks();
		ViewGroup forumCard = (ViewGroup) main.findViewById(R.id.card_forum);
		// The last child is the Statistics row: ForumAccountFragmentTest shows that the forum
		// card's rows end with Statistics whichever other rows are shown.
		forumCard.getChildAt(forumCard.getChildCount() - 1).performClick();
		// The intent was started from the application, so it is read from the application's
		// shadow. setup() takes the activity through its lifecycle, which queues the statistics
		// load without running it.
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_statistics_stats);
		// Child 0 is the card header, so rows start at index 1.
		for (int i = 1; i < card.getChildCount(); i++) {
			rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + " "
					+ ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
		}
		return rows;
	}

	@Test
	public void opensAGuestSessionAndListsTheCounts() {
		openStatistics();
		// This runs the statistics load that setup queued.
		App.runTasks();
		// Without signing in, all six counts are listed, and the guest session shows up in both
		// Online 1 and Guests online 1.
		assertEquals(Arrays.asList("Threads 2", "Posts 3", "Members 2", "Active members 0", "Online 1", "Guests online 1"), rows());
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void countsTheForumLeavesOutAreNotListed() throws Exception {
		forum.server.stop();
		File data = File.createTempFile("forum", ".json");
		// A data file with an empty config and no members: the thread and post rows disappear, and
		// members count as 0.
		Files.write(data.toPath(), "{\"config\":{},\"members\":[]}".getBytes("UTF-8"));
		// The replacement server is started on the same port the app connects to.
		forum.server = ForumServer.start(8765, data.getPath());
		openStatistics();
		App.runTasks();
		assertEquals(Arrays.asList("Members 0", "Active members 0", "Online 1", "Guests online 1"), rows());
	}

	@Test
	public void failuresShowTheEmptyViewAndTheForumsMessage() {
		openStatistics();
		// Setting the session after setup but before runTasks makes the queued load run with the
		// ended session. The failure hides the card, shows the empty view and toasts the forum's
		// message.
		app.forumDataStore.getForumAccount(3).session = "ended";
		App.runTasks();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals("Your forum session has ended", ShadowToast.getTextOfLatestToast());

		app.forumDataStore.getForumAccount(3).session = null;
		// With the server stopped, the next load also fails. The toast count is reset first, so a
		// count of 0 afterwards shows that this failure gives no toast.
		forum.server.stop();
		ShadowToast.reset();
		// An OK activity result queues a fresh load.
		activity.getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
		App.runTasks();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void longValuesAreCutAndATapShowsThemWhole() {
		ForumStatisticsFragment fragment = openStatistics();
		// The inner card is created through the fragment instance. Entries are set before init()
		// so that the rows are built from them.
		ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
		card.entries = new ArrayList<StatisticItem>();
		for (String value : new String[] { "12345678901234567890", "123456789012345678901" }) {
			StatisticItem item = new StatisticItem();
			item.label = "Count";
			item.value = value;
			card.entries.add(item);
		}
		card.init();
		it.gmariotti.cardslib.library.view.CardViewNative view = (it.gmariotti.cardslib.library.view.CardViewNative) activity.findViewById(R.id.card_statistics_stats);
		view.setCard(card);
		// A 20-character value is shown whole. The 21-character value is cut to its first 19
		// characters followed by "...".
		assertEquals(Arrays.asList("Count 12345678901234567890", "Count 1234567890123456789..."), rows());
		// Child 2 is the second row, and tapping it toasts the full, uncut value.
		view.getChildAt(2).performClick();
		assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshStartsNoSecondLoad() {
		ForumStatisticsFragment fragment = openStatistics();
		MenuBuilder menu = new MenuBuilder(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		// This refresh comes while setup's load is still queued, so the task count stays at one.
		// After the queue is drained, a refresh queues exactly one load.
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		assertEquals(1, App.tasks.size());
		App.runTasks();
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		assertEquals(1, App.tasks.size());
	}
}
