/*
 * Checks the forum account screen against the local forum server from the App.Forum rule: which
 * rows the account and forum cards show, where each row tap leads, and how signing in and out
 * changes the cards. Each test opens the forum module through openForum or App.open, then calls
 * App.runTasks so the load has finished before rows() and tap() read the card views. Forum state
 * is the account with id 3 in the application's forumDataStore. Several tests edit its config or
 * user in place, then call activity.refresh and run tasks again so the cards are rebuilt from the
 * changed state.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.App;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccountState;
import com.saban.power.rangers.bakar.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

	/**
	 * The rule owns the forum server; signOutAsksThenSignsOut reads its open session count through
	 * forum.server.
	 */
	@Rule
	public final App.Forum forum = new App.Forum();
	/**
	 * The cast works because Robolectric runs the app's ApplicationContext subclass, which exposes
	 * forumDataStore and preferenceManager to the tests.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private MainActivity activity;

	/**
	 * Every test uses module id 3, and rowTapsOpenTheirScreens checks that the same id is passed
	 * on as ARG_MODULE_ID. The live state object is returned, so edits to its config or user
	 * change what the next refresh shows.
	 */
	private ForumAccountState account() {
		return app.forumDataStore.getForumAccount(3);
	}

	/** Opens the forum module with alice's stored credentials, or none. */
	private void openForum(boolean signedIn) {
		// Credentials must be stored before App.open so that the first load finds them and signs
		// in.
		if (signedIn) {
			app.preferenceManager.setForumUserName(account(), "alice");
			app.preferenceManager.setForumPassword(account(), "wonderland");
		}
		activity = App.open("Forum");
		// Until the queued load runs, the cards have no rows to read.
		App.runTasks();
	}

	/**
	 * The result is the card's header title followed by each row label in order. For example,
	 * [Account, Sign in, Sign up] means a header titled Account with two rows. The header is
	 * inserted at index 0 only after the rows have been collected.
	 */
	private List<String> rows(int cardId) {
		List<String> labels = new ArrayList<String>();
		View card = activity.findViewById(cardId);
		for (View row : rowViews(cardId)) {
			labels.add(((TextView) row.findViewById(R.id.row_label)).getText().toString());
		}
		labels.add(0, ((TextView) card.findViewById(R.id.card_header_title)).getText().toString());
		return labels;
	}

	private List<View> rowViews(int cardId) {
		android.view.ViewGroup card = (android.view.ViewGroup) activity.findViewById(cardId);
		List<View> views = new ArrayList<View>();
		// The loop starts at 1 because child 0 of a card is its header; each later child is taken
		// to be a row holding a row_label view.
		for (int i = 1; i < card.getChildCount(); i++) {
			views.add(card.getChildAt(i));
		}
		return views;
	}

	/**
	 * Every row whose label matches exactly is clicked, not only the first. A label that matches
	 * nothing clicks nothing, so the assertion after the tap is what catches a missing row.
	 */
	private void tap(int cardId, String label) {
		for (View row : rowViews(cardId)) {
			if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label))
				row.performClick();
		}
	}

	/**
	 * Returns the header icon's controller as text; the tests only check that this text contains
	 * the expected image source.
	 */
	private String avatar() {
		SimpleDraweeView icon = (SimpleDraweeView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		return icon.getController().toString();
	}

	@Test
	public void loadsConfigAndShowsTheCards() {
		openForum(false);
		// signUpEnabled is a string flag, and here it holds the value loaded from the server's
		// config.
		assertEquals("1", account().forumConfig.signUpEnabled);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), rows(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), rows(R.id.card_forum));
		// Lets one second of main-looper time pass before checking that the progress view has been
		// hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void signedInRowsHeaderAndAvatar() {
		openForum(true);
		// When signed in, the header title becomes the stored user name and the account card shows
		// four rows below it.
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
		assertTrue(avatar().contains("http://127.0.0.1:8765/avatars/alice.png"));
	}

	@Test
	public void signedOutHeaderShowsTheThemesDefaultAvatar() {
		openForum(false);
		// When signed out, the icon uses the light theme's default avatar resource and the title
		// takes the light theme's title color.
		assertTrue(avatar().contains("res:/" + R.drawable.default_avatar_light));
		assertEquals(activity.getResources().getColor(R.color.theme_light_title),
				((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
	}

	@Test
	public void rowsFollowTheForumConfig() {
		openForum(false);
		ForumAccountState.ForumConfig config = account().forumConfig;
		// Rows are switched off both with "0" and with null, so an explicit off value and a
		// missing value are each covered.
		config.signUpEnabled = "0";
		config.guestMemberListEnabled = null;
		// Config edits appear only after refresh and the work it queues have both run.
		activity.refresh();
		App.runTasks();
		assertEquals(Arrays.asList("Account", "Sign in"), rows(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), rows(R.id.card_forum));

		// This signs in through the data store rather than through preferences. Messages,
		// conversations and the people list are then switched off, which shows that the signed-in
		// rows follow the config too: only Profile and Sign out remain.
		app.forumDataStore.setCredentials("alice", "wonderland");
		config.messageEnabled = "0";
		config.conversationEnabled = null;
		config.peopleHidden = "1";
		activity.refresh();
		App.runTasks();
		assertEquals(Arrays.asList("alice", "Profile", "Sign out"), rows(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), rows(R.id.card_forum));
	}

	@Test
	public void rowTapsOpenTheirScreens() {
		openForum(true);
		tap(R.id.card_forum, "Statistics");
		// These screens are started from the application rather than the activity, so each intent
		// is read from the application's shadow and checked with App.newTask.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumStatisticsActivity.class.getName(), next.getComponent().getClassName());
		// The default of 0 makes a missing extra fail the assertion.
		assertEquals(3, next.getLongExtra("ARG_MODULE_ID", 0));
		assertTrue(App.newTask(next));
		tap(R.id.card_account, "Messages");
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumMessageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(App.newTask(next));
		tap(R.id.card_account, "Profile");
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumProfileActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(App.newTask(next));
		// The profile opens for the signed-in user, with the user id given as the string "1".
		assertEquals("alice", next.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", next.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signInFromTheAccountCard() {
		openForum(false);
		tap(R.id.card_account, "Sign up");
		// Sign up and Sign in both start for a result, with request codes 7 and 3. The sign-in
		// intent is kept so that its result can be fed back to the main activity later.
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		tap(R.id.card_account, "Sign in");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		Intent signIn = started.intent;

		// The sign-in screen is built from the exact intent the fragment started, so it receives
		// the same extras.
		ForumSignInActivity screen = Robolectric.buildActivity(ForumSignInActivity.class, signIn).setup().get();
		((EditText) screen.findViewById(R.id.user_name)).setText("alice");
		((EditText) screen.findViewById(R.id.password)).setText("nope");
		screen.findViewById(R.id.sign_in).performClick();
		App.runTasks();
		// A wrong password shows this toast and leaves the screen open.
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.password)).setText("wonderland");
		screen.findViewById(R.id.sign_in).performClick();
		App.runTasks();
		// The correct password ends the screen with RESULT_OK and stores the password for account
		// 3.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("wonderland", app.preferenceManager.getForumPassword(account()));

		// Handing the result back to the main activity starts a reload. After it runs, the header
		// title is the user name.
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
		App.runTasks();
		assertEquals("alice", rows(R.id.card_account).get(0));
	}

	@Test
	public void signOutAsksThenSignsOut() {
		openForum(true);
		// Opening while signed in leaves exactly one session on the server.
		assertEquals(1, forum.server.sessionCount());
		tap(R.id.card_account, "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog, so the account stays signed in.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(account().isSignedIn());

		tap(R.id.card_account, "Sign out");
		// The positive button signs out: the server's session count falls to 0, the stored user
		// name is cleared, and the card shows the signed-out rows again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.runTasks();
		assertEquals(0, forum.server.sessionCount());
		assertNull(app.preferenceManager.getForumUserName(account()));
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), rows(R.id.card_account));
	}

	@Test
	public void searchIsOfferedToSignedInUsers() {
		openForum(true);
		activity.refresh();
		App.runTasks();
		// The fragment sits in the R.id.content container. The test builds its own MenuBuilder and
		// calls onCreateOptionsMenu directly to inspect the items.
		ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		MenuBuilder menu = new MenuBuilder(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		MenuItem search = menu.findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		((SearchView) search.getActionView()).setQuery("episode", true);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("episode", next.getStringExtra("ARG_SEARCH_QUERY"));
		assertTrue(App.newTask(next));

		// With user cleared, the next menu build hides search, so visibility is decided each time
		// the menu is created.
		account().user = null;
		menu = new MenuBuilder(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		assertFalse(menu.findItem(R.id.menu_search).isVisible());
	}

	/**
	 * App.runTasks has not run yet, so the load started on open is still queued.
	 */
	@Test
	public void refreshStartsNoSecondLoad() {
		activity = App.open("Forum");
		ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		MenuBuilder menu = new MenuBuilder(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		// A refresh while a load is still queued adds no second task.
		assertEquals(1, App.tasks.size());
		App.runTasks();
		// Once the queue is drained, a refresh queues exactly one new load.
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		assertEquals(1, App.tasks.size());
		App.runTasks();
		// An OK activity result (request code 111 here) also queues one load after the queue is
		// drained.
		fragment.onActivityResult(111, Activity.RESULT_OK, null);
		assertEquals(1, App.tasks.size());
	}
}
