/*
 * Shows a forum module's account card and forum-info card, and sends taps on their rows to the
 * matching forum screens. Once the activity is created, it reads the module id from the arguments,
 * hides both cards and starts CardRefreshTask. That task loads the config in the background and,
 * when no user is loaded, signs in and loads one. It then rebuilds both cards from the module's
 * current state and fades out the progress bar. The cards read forumModule, moduleId and app
 * directly, so their rows show the sign-in state at build time. The options menu adds a search box
 * that opens ForumSearchActivity and a refresh item that rebuilds the cards.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.AppFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.ManagedTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.forum.semarapp.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends AppFragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	/**
	 * Set in onCreate from the activity's application context; every later step reads
	 * configuration, forumStore and credentialStore through it.
	 */
	protected ApplicationContext app;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;
	
	/**
	 * Read from the ARG_MODULE_ID argument in onActivityCreated and passed on as ARG_MODULE_ID to
	 * every screen this fragment opens.
	 */
	protected long moduleId;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after opening the
	 * search screen.
	 */
	protected MenuItem searchItem = null;

	/**
	 * Holds the most recent refresh, so the refresh menu item can tell whether one is still
	 * running.
	 */
	private CardRefreshTask refreshTask;

	private ForumModule forumModule;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setHasOptionsMenu(true);
		app = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Any PrimaryBgColor other than exactly "DARK" gets the light layout.
		if (app.configuration.theme.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// forumModule is looked up here, before any card or menu code reads it, so both need this
		// step to have run first.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = app.forumStore.getModule(moduleId);
		
		// Both card views are looked up in the activity's view hierarchy and stay GONE until the
		// first refresh has built their cards.
		accountCard = getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		refreshTask = new CardRefreshTask();
		refreshTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			
			// Because && binds tighter than ||, search is hidden when guest search is off and
			// nobody is signed in, or when the host is not a MainActivity, whatever the sign-in
			// state.
			if (!forumModule.isGuestSearchEnabled() && !forumModule.isSignedIn()
					|| !(getActivity() instanceof MainActivity)) {
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);
				searchView = (SearchView)searchItem.getActionView();
				// This inner try keeps a failure in SearchView setup from skipping the icon choice
				// below.
				try
				{
					searchView.setIconifiedByDefault(true);
			        searchView.setQueryHint(getString(R.string.search_hint));
			        SearchManager searchManager = (SearchManager) app.getSystemService(Context.SEARCH_SERVICE);
			        if (searchManager != null) {
			            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
			            searchView.setSearchableInfo(info);
			        }
				    searchView.setOnQueryTextListener(this);
				    searchView.setOnCloseListener(this);
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}
				
				// Picks white or black icons to contrast with the action bar colour; a colour
				// string parseColor rejects throws to the outer catch, which logs it and leaves
				// the default icons.
				if (ColorUtils.getContrastColor(Color.parseColor(app.configuration.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A new refresh starts only when none has run yet or the last one is FINISHED, so
				// repeated taps do not stack refreshes.
				if (refreshTask == null || refreshTask.status == ManagedTask.TaskStatus.FINISHED) {
					refreshTask = new CardRefreshTask();
					refreshTask.execute();
				}
				break;
		}
		// Refresh is not reported as consumed; the result of super is returned for every item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a rebuild here; it starts a new refresh without checking
		// the current one.
		if (requestCode == 111)
		{
			refreshTask = new CardRefreshTask();
			refreshTask.execute();
		}
	}
	
	/**
	 * Runs syncAccount off the UI thread, then rebuilds both cards on completion; the Boolean from
	 * syncAccount is not checked, so the cards are rebuilt even after a failed sync and then show
	 * the signed-out rows.
	 */
	private final class CardRefreshTask extends ManagedTask {
		@Override
		protected void onPostExecute(Object result) {
			// After the fragment is detached, getString and the view lookups would fail, so the
			// rebuild is skipped.
			if (!isAdded()) {
				return;
			}
			AccountCard newAccountCard = new AccountCard(app);
			newAccountCard.w();
			// On the first refresh the card view has no card, so setCard attaches one; later
			// refreshes hand the new card to the view's a method instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(newAccountCard);
			} else {
				accountCard.a(newAccountCard);
			}
			accountCard.setVisibility(View.VISIBLE);
			
			ForumInfoCard newForumCard = new ForumInfoCard(app);
			newForumCard.w();
			if (forumCard.getCard() == null) {
				forumCard.setCard(newForumCard);
			} else {
				forumCard.a(newForumCard);
			}
			forumCard.setVisibility(View.VISIBLE);
			
			try {
				// getView is null once the fragment's view is destroyed; then the progress bar is
				// simply left alone.
				if (getView() != null)
				{
					ProgressBar progressBar = getView().findViewById(
							R.id.progress);
					// The bar is only hidden after the fade ends, through HideProgressListener, so
					// it fades instead of vanishing at once.
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					animation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(animation);

				}
			} catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			return syncAccount();
		}
		
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			try {
				// When the view is gone, getView returns null; the resulting exception is logged
				// and the task still runs.
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
		
		// Loads the forum config and, when no user is loaded yet, signs in with the stored credentials first.
		private Boolean syncAccount() {
			try {
				// Config is loaded only once per module. The user is loaded only while none is
				// cached, and sign-in from stored credentials runs before that, only when the
				// store reports no session.
				if (forumModule.config == null) {
					app.forumStore.loadConfig(moduleId);
				}
				
				if (forumModule.user == null) {
					if (!app.forumStore.hasSession()) {
						String username = app.credentialStore.getUserName(forumModule);
						String password = app.credentialStore.getPassword(forumModule);
						app.forumStore.signIn(username, password);
					}
					app.forumStore.loadUser(moduleId);
				}

				return true;

			} catch (Exception ex) {
				// Any failure in loading or sign-in ends here and yields false, and the cards are
				// then built from whatever state the module already holds.
				ErrorLogger.log(ex);
				return false;
			}
		}
	}
	
	/**
	 * Account card whose header and rows depend on whether the module has a signed-in user at the
	 * moment the card is built.
	 */
	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// The header shows the user name only when signed in with a non-empty userName;
			// otherwise it shows the generic account string, and avatarUrl stays null, so the
			// default avatar is drawn.
			AccountHeader header = new AccountHeader(v);
			if (forumModule.isSignedIn() && !TextUtils.isEmpty(forumModule.user.userName))
			{
				header.A = forumModule.user.userName;
				header.avatarUrl = forumModule.user.avatarUrl;
			}
			else 
			{
				header.A = getString(R.string.account);
			}
			
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// Sets the icon first, then the title; an exception while building the image
				// controller is logged, so the title is still set.
				if (view != null) {
					SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
					if (ico != null) {
						try {
							// An empty or null avatarUrl picks the dark or light default avatar
							// drawable to match the theme; otherwise the URL is parsed and loaded,
							// and the current controller is passed into the new one.
							if (TextUtils.isEmpty(avatarUrl))
							{
								if (app.configuration.theme.PrimaryBgColor.equals("DARK")) {
									ico.setController(com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
											.a(false)
											.a(ico.getController()).c());
									
								} else {
									ico.setController(com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
											.a(false)
											.a(ico.getController()).c());
								}								
							}
							else
							{
								ico.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
										.a(false)
										.a(ico.getController()).c());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex); 
						}
					}
					TextView headerView = view.findViewById(R.id.card_header_title);
					if (headerView != null) {
						headerView.setText(A);
						// The title colour follows the same "DARK" test as the layouts, so text
						// stays readable on either background.
						if (app.configuration.theme.PrimaryBgColor.equals("DARK")) {
							headerView.setTextColor(app.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							headerView.setTextColor(app.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// The list is built fresh on each call, in a fixed order. Signed out: Sign in, then
			// Sign up only when config is loaded and signUp equals "1". Signed in: Messages and
			// Conversations when enabled, then Profile and Sign out. For example, signed in with
			// messages on and conversations off gives three rows: Messages, Profile, Sign out.
			this.items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			if (!forumModule.isSignedIn())
			{
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(item);
			}
			
			if (!forumModule.isSignedIn() && forumModule.config != null
					&& forumModule.config.signUp != null && forumModule.config.signUp.equals("1"))
			{
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(item);
			}
			
			if (forumModule.isSignedIn() && forumModule.isMessageEnabled())
			{
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				this.items.add(item);
			}
			
			if (forumModule.isSignedIn() && forumModule.isConversationEnabled())
			{
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				this.items.add(item);
			}
			
			if (forumModule.isSignedIn())
			{
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				this.items.add(item);
			}
						
			if (forumModule.isSignedIn())
			{
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(item);
			}
			
			return this.items;
		}

		/**
		 * A row of the account card; its action string picks what a tap does in the handler set by
		 * init.
		 */
		public final class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				// The click handler is attached once per row at construction, so every row built
				// by c() responds to taps.
				init();
			}

			private void init() {
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
						// Dispatches on the action string with equals, so action must be non-null;
						// each branch passes moduleId to the opened screen.
						AccountItem item = (AccountItem) listObject;
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(app,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(app,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(app,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(app,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// Sign-in is checked again at tap time because sign-out sets
							// forumModule.user to null, and the intent needs the user's name and
							// id.
							if (forumModule.isSignedIn()) {
								Intent intent = new Intent(app,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID",
										moduleId);
								intent.putExtra("ARG_USER_NAME",
										forumModule.user.userName);
								intent.putExtra("ARG_USER_ID",
										forumModule.user.userId);
								app.startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(app,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started from the host activity with request
							// codes 3 and 7, so their results are delivered to that activity.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(app,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
							
						} else if (item.action.equals("SIGNOUT")) {
							// Nothing is cleared until the user confirms; the negative button has
							// no listener and only closes the dialog.
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), 
							    new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							        	// Sign-out clears the loaded user and the stored
							        	// credentials at once, on the UI thread. The server
							        	// sign-out then runs in the background, and a MainActivity
							        	// host refreshes its navigation without waiting for it.
							        	forumModule.user = null;
										app.credentialStore.setUserName(forumModule, null);
										app.credentialStore.setPassword(forumModule, null);
										SignOutTask signOutTask = new SignOutTask();
										signOutTask.execute();
										
										if (getActivity() instanceof MainActivity) {
											((MainActivity) getActivity()).refreshNavigation();
										}
										
							        }
							    })
							.setNegativeButton(getString(R.string.no), null)
							.show();
						}
					}
				});
			}
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View convertView) {
			// Fills the row from the AccountItem fields; value is not set by c(), so the value
			// text is empty for every account row.
			TextView label = convertView
					.findViewById(R.id.row_label);
			TextView value = convertView
					.findViewById(R.id.row_value);
			ImageView icon = convertView.findViewById(R.id.icon);

			AccountItem item = (AccountItem) object;

			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			// An alpha of 200 out of 255 tints the icon at about 78 percent opacity over the grey
			// artwork.
			icon.setColorFilter(Color.argb(200, 60, 178, 239)); // 3CB2EF
			return convertView;
		}

		@Override
		public int d() {
			if (app.configuration.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}

	/**
	 * Forum-info card with a fixed "forum" title and rows for people and statistics.
	 */
	public final class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			ForumInfoHeader header = new ForumInfoHeader(v);
			// imageUrl is not set here, so ForumInfoHeader hides the header icon and shows only
			// the title.
			header.A = getString(R.string.forum);

			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
			public String imageUrl;

			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
					if (ico != null) {
						// With no image URL the icon view is set to GONE, so no empty placeholder
						// takes up space in the header.
						if (TextUtils.isEmpty(imageUrl)) {
							ico.setVisibility(View.GONE);
						} else {
							try {
								ico.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
										.a(false)
										.a(ico.getController()).c());
								
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}
					TextView headerView = view.findViewById(R.id.card_header_title);
					if (headerView != null) {
						headerView.setText(A);
						if (app.configuration.theme.PrimaryBgColor.equals("DARK")) {
							headerView.setTextColor(app.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							headerView.setTextColor(app.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Statistics is always added last. People comes first only when config is loaded, the
			// module is not restricted, and either guestPeople equals "1" or a user is signed in.
			// For example, a guest with guestPeople "0" sees only Statistics.
			this.items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			
			if (forumModule.config != null && !forumModule.isRestricted()
					&& (forumModule.config.guestPeople != null && forumModule.config.guestPeople.equals("1") || forumModule.isSignedIn()))
			{
				ForumInfoItem item = new ForumInfoItem(this);
				item.label = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				this.items.add(item);
			}
						
			ForumInfoItem item = new ForumInfoItem(this);
			item.label = getString(R.string.statistics);
			item.action = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			this.items.add(item);

			return this.items;
		}

		public final class ForumInfoItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				init();
			}

			private void init() {
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
						// Only STATISTICS and PEOPLE are matched; any other action does nothing.
						ForumInfoItem item = (ForumInfoItem) listObject;
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(app, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						}
						else if (item.action.equals("PEOPLE")) 
						{
							Intent intent = new Intent(app, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						}
					}
				});
			}
		}

		/**
		 * Same binding as the account card rows; value is never set, so the value text stays
		 * empty.
		 */
		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View convertView) {
			TextView label = convertView
					.findViewById(R.id.row_label);
			TextView value = convertView
					.findViewById(R.id.row_value);
			ImageView icon = convertView.findViewById(R.id.icon);

			ForumInfoItem item = (ForumInfoItem) object;

			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239)); // 3CB2EF
			return convertView;
		}

		@Override
		public int d() {
			if (app.configuration.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to SearchView's default handling; nothing is searched
		// until submit.
		return false;
	}

    @Override
    public boolean onQueryTextSubmit(String query) {
    	// Opens the search screen for this module with the submitted text, then collapses the
    	// search box so it is closed on return.
    	Intent intent = new Intent(app, ForumSearchActivity.class);
    	intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		app.startActivity(intent);
		searchItem.collapseActionView();
        // Returning true marks the submit as handled, so SearchView does not also run its default
        // search action.
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView do its normal clear and collapse on close.
        return false;
    }
    
	/**
	 * Ends the session on the server after the UI has already cleared the local user and stored
	 * credentials.
	 */
	private final class SignOutTask extends ManagedTask {
		private boolean signedOut;

		@Override
		protected void onPostExecute(Object result) {
			try
			{
				if (!isAdded()) {
					return;
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}			
		}

		@Override
		protected Object doInBackground() {
			// The session fields below are cleared whatever signOut returns, so the store holds no
			// session afterwards even if the server call fails.
			signedOut = app.forumStore.signOut(moduleId);
			// Drop the session state kept by the store
			app.forumStore.sessionId = null;
			app.forumStore.sessionToken = null;
			return null;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {

		}
	}

	/**
	 * Sets the progress bar to GONE when its fade-out ends; without this the bar would be drawn
	 * again at full opacity once the animation finished.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}
	}
}
