/*
 * Robolectric tests of the account screen against a loopback forum server. Each test starts the
 * server on a free port, points the app's ForumStore at it and opens MainActivity with preset
 * credentials, then reads the cards' rows by label and checks which screens the rows start.
 * Background loads run on ManagedTask's real worker thread, so the tests alternate looper idling
 * with real sleeps until the progress bar is gone. The tests change module 0 directly, because the
 * store hands out one object per id.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.forum.semarapp.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumStore;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.ManagedTask;
import com.wellaren.util.ErrorLogger;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	private ForumServer forum;
	private ApplicationContext app;
	private ForumModule module;

	@Before
	public void startForum() throws IOException {
		// Port 0 lets the system pick a free port, read back from the server address below.
		forum = new ForumServer(0, "stubs/forum-data.json");
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Replacing the store after the application's onCreate makes every screen opened later
		// talk to this server instead of the configured URL.
		app.forumStore = new ForumStore("http://localhost:" + forum.server.getAddress().getPort() + "/");
		// The same object the screens read, so tests can change its config and user directly.
		module = app.forumStore.getModule(0);
	}

	@After
	public void stopForum() {
		// stop(0) closes at once, without waiting for exchanges still in progress.
		forum.server.stop(0);
	}

	private MainActivity open(String userName, String password) {
		// Null credentials remove the stored keys, so the screen opens signed out.
		app.credentialStore.setUserName(module, userName);
		app.credentialStore.setPassword(module, password);
		// setup runs create, start and resume, so the fragment is added and its first refresh has
		// begun before the wait.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitRefresh(activity);
		return activity;
	}

	// Runs the main looper until the refresh has ended and the progress bar has faded out.
	private static void awaitRefresh(Activity activity) {
		// At most 500 rounds of 10 ms looper time plus 10 ms real sleep. The sleep gives the
		// worker thread and the server real time, because idleFor only moves the looper's clock.
		for (int i = 0; i < 500 && activity.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
		// If the rounds ran out, the progress bar still shows and the test fails here instead of
		// reading half-built cards.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	/** The card's header title, then its row labels. */
	private static List<String> texts(Activity activity, int cardId) {
		// Child 0 is the header and the rest are rows, so a label's list index equals its child
		// index.
		ViewGroup card = activity.findViewById(cardId);
		assertEquals(View.VISIBLE, card.getVisibility());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < card.getChildCount(); i++) {
			View child = card.getChildAt(i);
			texts.add(((TextView) child.findViewById(i == 0 ? R.id.card_header_title : R.id.row_label)).getText().toString());
		}
		return texts;
	}

	/**
	 * For a missing label indexOf gives -1, getChildAt gives null and the click throws, failing
	 * the test.
	 */
	private static void tap(Activity activity, int cardId, String label) {
		((ViewGroup) activity.findViewById(cardId)).getChildAt(texts(activity, cardId).indexOf(label)).performClick();
	}

	private Intent nextStarted(Class<?> screen) {
		// Reads intents started through the application rather than the activity; each call takes
		// the next one, so taps and checks must alternate.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// A default of -1 makes a missing extra fail instead of passing as 0.
		assertEquals(0L, intent.getLongExtra("ARG_MODULE_ID", -1));
		return intent;
	}

	private static int resId(Object drawableHolder) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so icons are
		// compared by resource, not pixels.
		return shadowOf(drawableHolder instanceof MenuItem ? ((MenuItem) drawableHolder).getIcon()
				: ((ImageView) drawableHolder).getDrawable()).getCreatedFromResId();
	}

	private static Menu menu(Activity activity) {
		// A PopupMenu provides an empty Menu, so the options rules can be run again by hand
		// against the current module state.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** The screen hosted by an activity other than MainActivity. */
	private static Activity openElsewhere() {
		// ForumSettingsActivity serves only as a host that is not MainActivity, and the arguments
		// carry no ARG_MODULE_ID.
		Activity other = Robolectric.buildActivity(ForumSettingsActivity.class).setup().get();
		ForumAccountFragment hosted = new ForumAccountFragment();
		hosted.setArguments(new Bundle());
		// commitNow makes the fragment's views exist before the caller looks for its cards.
		other.getFragmentManager().beginTransaction().add(android.R.id.content, hosted).commitNow();
		return other;
	}

	private static ForumAccountFragment fragment(Activity activity) {
		return (ForumAccountFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void opensSignedOutAndStartsSignInAndSignUpForResult() {
		MainActivity activity = open(null, null);

		assertEquals(0xFFF5F5F5, ((ColorDrawable) fragment(activity).getView().getBackground()).getColor());
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));
		assertEquals(R.drawable.default_avatar_light, resId(activity.findViewById(R.id.card_header_ico)));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(activity, R.id.card_forum));
		assertEquals(View.GONE, activity.findViewById(R.id.card_forum).findViewById(R.id.card_header_ico).getVisibility());

		// Sign in and sign up are started for a result on the activity itself, with request codes
		// 3 and 7.
		tap(activity, R.id.card_account, "Sign in");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.requestCode);
		tap(activity, R.id.card_account, "Sign up");
		started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(7, started.requestCode);
	}

	@Test
	public void darkThemeGivesDarkLayouts() {
		// The theme is changed before opening, because the screen reads it while building its
		// views.
		app.configuration.theme.PrimaryBgColor = "DARK";
		MainActivity activity = open(null, null);

		assertEquals(0xFF212121, ((ColorDrawable) fragment(activity).getView().getBackground()).getColor());
		assertEquals(R.drawable.default_avatar_dark, resId(activity.findViewById(R.id.card_header_ico)));
		// findViewById returns the first row label in the layout.
		assertEquals(0xFFE0E0E0, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
	}

	@Test
	public void signsInWithStoredCredentialsAndRowsStartTheirScreens() {
		MainActivity activity = open("alice", "wonderland");

		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(activity, R.id.card_account));
		SimpleDraweeView avatar = activity.findViewById(R.id.card_header_ico);
		// The controller keeps its request, so the avatar URL can be read without loading the
		// image.
		assertEquals("http://localhost:8080/avatars/alice.png", avatar.getController().request.uri.toString());
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity, R.id.card_forum));

		tap(activity, R.id.card_account, "Messages");
		nextStarted(ForumMessageActivity.class);
		tap(activity, R.id.card_account, "Conversations");
		nextStarted(ForumConversationActivity.class);
		tap(activity, R.id.card_account, "Profile");
		Intent profile = nextStarted(ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		// 7 is the userId that the server's data gives alice.
		assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));
		tap(activity, R.id.card_forum, "People");
		nextStarted(ForumPeopleActivity.class);
		tap(activity, R.id.card_forum, "Statistics");
		nextStarted(ForumStatisticsActivity.class);
	}

	@Test
	public void wrongPasswordStaysSignedOutAndLogsTheRefusal() {
		MainActivity activity = open("alice", "nope");

		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));
		// The refused sign-in is only logged, and the log carries ForumStore's IOException
		// message.
		assertTrue(ShadowLog.getLogsForTag(ErrorLogger.TAG).stream().anyMatch(log -> log.msg.contains("refused POST signin")));
	}

	@Test
	public void signOutAsksThenSignsOutEverywhere() {
		MainActivity activity = open("alice", "wonderland");
		// A second store holding the same session shows whether the server really ended it, not
		// only whether the app forgot it.
		ForumStore oldSession = new ForumStore("http://localhost:" + forum.server.getAddress().getPort() + "/");
		oldSession.sessionId = app.forumStore.sessionId;
		oldSession.sessionToken = app.forumStore.sessionToken;

		tap(activity, R.id.card_account, "Sign out");
		// Cancelling leaves the stored credentials and the signed-in rows in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle runs the work that the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("alice", app.credentialStore.getUserName(module));
		assertEquals("alice", texts(activity, R.id.card_account).get(0));

		tap(activity, R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming starts a refresh, so the test waits for it before checking state.
		awaitRefresh(activity);
		assertNull(module.user);
		assertNull(app.credentialStore.getUserName(module));
		assertNull(app.credentialStore.getPassword(module));
		// The old session's headers are now refused, so loadUser throws.
		assertThrows(IOException.class, () -> oldSession.loadUser(0));
		// A second sign-out fails because the session is gone, and is reported as false rather
		// than thrown.
		assertFalse(app.forumStore.signOut(0));
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));

		// Credentials are stored again so the second host signs in on its first refresh; there,
		// the refresh after sign-out is asked for through the menu.
		app.credentialStore.setUserName(module, "alice");
		app.credentialStore.setPassword(module, "wonderland");
		Activity other = openElsewhere();
		awaitRefresh(other);
		tap(other, R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(other).clickMenuItem(R.id.menu_refresh);
		awaitRefresh(other);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(other, R.id.card_account));
	}

	@Test
	public void cardRowsFollowConfigAndSignIn() {
		ForumAccountFragment fragment = fragment(open(null, null));
		// The cards are built directly from the fragment and app, so each flag change below can be
		// checked without opening the screen again.
		ForumAccountFragment.AccountCard account = fragment.new AccountCard(app);
		ForumAccountFragment.ForumInfoCard forumInfo = fragment.new ForumInfoCard(app);

		// Each step changes one field of the shared module, and the next assertion counts the rows
		// again.
		module.config.signUp = "0";
		assertEquals(1, account.c().size());
		module.config.guestPeople = "1";
		assertEquals(2, forumInfo.c().size());
		module.config.restricted = "1";
		assertEquals(1, forumInfo.c().size());
		// With config null, every flag helper reads false.
		module.config = null;
		assertEquals(1, account.c().size());
		assertEquals(1, forumInfo.c().size());
		// An empty User is enough to count as signed in, since isSignedIn only checks for null.
		module.user = new ForumModule.User();
		assertEquals("PROFILE", ((ForumAccountFragment.AccountCard.AccountItem) account.c().get(0)).action);
		assertEquals(2, account.c().size());
	}

	@Test
	public void menuShowsSearchByTheRuleWithContrastingIcons() {
		MainActivity activity = open(null, null);

		assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());
		module.user = new ForumModule.User();
		Menu menu = menu(activity);
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, resId(menu.findItem(R.id.menu_search)));
		module.user = null;
		module.config.guestSearch = "1";
		// #FFEB3B has brightness 220 by ColorUtils, above 128, so both icons turn black.
		app.configuration.theme.ActionBarBgColor = "#FFEB3B";
		menu = menu(activity);
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		assertEquals(R.drawable.ic_refresh_black_24dp, resId(menu.findItem(R.id.menu_refresh)));
		assertEquals(R.drawable.ic_search_black_24dp, resId(menu.findItem(R.id.menu_search)));

		Activity other = openElsewhere();
		// In a host other than MainActivity, search stays hidden even with guestSearch on.
		assertFalse(menu(other).findItem(R.id.menu_search).isVisible());
		// Waits for the second host's refresh so that its task doesn't run on into the next test.
		awaitRefresh(other);
	}

	@Test
	public void refreshRerunsOnlyWhenTheLastOneEnded() {
		MainActivity activity = open(null, null);
		View progress = activity.findViewById(R.id.progress);
		// Clearing config shows when a refresh has really reloaded it.
		module.config = null;

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The bar is hidden by hand while the first refresh still runs; a second click must not
		// start another one, so it stays hidden.
		progress.setVisibility(View.GONE);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.GONE, progress.getVisibility());
		// Shown again so that awaitRefresh waits for the real end of the first refresh.
		progress.setVisibility(View.VISIBLE);
		awaitRefresh(activity);
		// The server's data has signUp "1", so config was loaded again.
		assertEquals("1", module.config.signUp);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.VISIBLE, progress.getVisibility());
		awaitRefresh(activity);
	}

	@Test
	public void submittedSearchStartsSearchAndCollapses() {
		MainActivity activity = open(null, null);
		module.config.guestSearch = "1";
		// invalidateOptionsMenu posts the rebuild, and idle runs it so the options menu reflects
		// guestSearch.
		activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.expandActionView());

		((SearchView) search.getActionView()).setQuery("kittens", true);
		// setQuery with submit true fires the query listener, which starts the search screen and
		// collapses the action view.
		assertEquals("kittens", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void resultWithRequest111Refreshes() {
		MainActivity activity = open(null, null);
		app.credentialStore.setUserName(module, "bob");
		app.credentialStore.setPassword(module, "builder");

		// Request code 3 alone does not refresh; 111 does, and the refresh picks up bob's newly
		// stored credentials.
		fragment(activity).onActivityResult(3, Activity.RESULT_OK, null);
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		fragment(activity).onActivityResult(111, Activity.RESULT_OK, null);
		awaitRefresh(activity);
		assertEquals("bob", texts(activity, R.id.card_account).get(0));
	}

	@Test
	public void tasksRunOneAtATimeInStartOrder() {
		List<String> order = Collections.synchronizedList(new ArrayList<String>());
		// slow parks 200 ms in the background, so fast would finish first if tasks ran in
		// parallel.
		recordingTask(order, "slow", 200).execute();
		ManagedTask fast = recordingTask(order, "fast", 0);
		fast.execute();
		// Up to 100 rounds of 10 ms parking plus looper idling, waiting for fast's posted
		// callback.
		for (int i = 0; i < 100 && fast.status != ManagedTask.TaskStatus.FINISHED; i++) {
			LockSupport.parkNanos(10000000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Both background steps come before either result, because results arrive only when the
		// loop idles the main looper.
		assertEquals(Arrays.asList("slow", "fast", "slow done", "fast done"), order);
	}

	private static ManagedTask recordingTask(List<String> order, String name, long millis) {
		return new ManagedTask() {
			protected void onPreExecute() {
			}

			protected Object doInBackground() {
				LockSupport.parkNanos(millis * 1000000);
				order.add(name);
				return name + " done";
			}

			protected void onPostExecute(Object result) {
				order.add((String) result);
			}

			protected void onCancelled() {
			}
		};
	}
}
