/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * whether the user is signed in, and the other lists forum links. On activity creation the
 * fragment reads the module id from its arguments, takes the shared account state for that module
 * from the application's forum data store, hides both cards and starts a background task that
 * loads the forum config and signs in if no user is held. When the task finishes, both cards are
 * rebuilt from that state and shown while the progress bar fades out. The refresh menu item and a
 * result with request code 111 run that task again. The options menu can also hold a search view,
 * which opens a search activity with the query and module id.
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
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.saban.power.rangers.bakar.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Application object, set in onCreate. Every task, card and row reaches the data store,
	 * preference manager and theme metadata through it, so onCreate must run before any of them.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from "ARG_MODULE_ID" in onActivityCreated and passed to each data store call and
	 * launched activity.
	 */
	protected long moduleId;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Most recently started load task. Refresh reads its status so it does not start a second load
	 * while one is running.
	 */
	private AccountDataTask loadTask;
	/**
	 * Shared account state for this module. The cards read its config and user each time they are
	 * built, and the sign-out dialog clears its user.
	 */
	private ForumAccountState forumAccount;
	private SearchView searchView;
	/**
	 * Set in onCreateOptionsMenu. onQueryTextSubmit collapses it, so a submit depends on the menu
	 * having been built.
	 */
	protected MenuItem searchItem = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		this.appContext = ((ApplicationContext) getActivity().getApplicationContext());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" picks the dark layout; any other value falls back to the
		// light one.
		if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The account state is fetched before the task starts, because the task, the menu and the
		// cards all read it.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.forumAccount = this.appContext.forumDataStore.getForumAccount(this.moduleId);
		// Views are found through the activity rather than the fragment view, so these ids must be
		// unique in the whole activity hierarchy. Both cards stay hidden until the first load
		// finishes.
		this.accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		this.forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		this.loadTask = new AccountDataTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			this.searchItem = menu.findItem(R.id.menu_search);
			// Search shows only when guests may search or the user is signed in, and only when the
			// host is MainActivity. Every other case hides the item below.
			if ((forumAccount.isGuestSearchEnabled() || forumAccount.isSignedIn()) && getActivity() instanceof MainActivity) {
				this.searchItem.setVisible(true);
				this.searchView = ((SearchView) this.searchItem.getActionView());
				try {
					this.searchView.setIconifiedByDefault(true);
					this.searchView.setQueryHint(getString(R.string.search_hint));
					// The searchable configuration is taken from the host activity's component. If
					// there is no search service, the view works without it, and submits still
					// reach onQueryTextSubmit.
					SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						SearchableInfo searchInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
						this.searchView.setSearchableInfo(searchInfo);
					}
					this.searchView.setOnQueryTextListener(this);
					this.searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				// The contrast helper picks the icon color that stands out against the action bar
				// background. For example, when it returns white for a dark bar, both icons switch
				// to their white versions. A color string that cannot be parsed throws, which is
				// logged below and leaves the default icons.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
				// Returning here keeps the hide step below for the other branch only.
				return;
			}
			this.searchItem.setVisible(false);
			return;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// A tap while a load is running is ignored. Whatever happens, the item is still
			// forwarded to super and its result returned.
			if ((this.loadTask == null) || (this.loadTask.status == BackgroundTask.TaskStatus.FINISHED)) {
				this.loadTask = new AccountDataTask();
				loadTask.execute();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 reloads whatever the result code is, and it replaces loadTask without
		// the status check that refresh uses.
		if (requestCode == 111) {
			this.loadTask = new AccountDataTask();
			this.loadTask.execute();
		}
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", this.moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		// The search activity is started from the application context, so it is not tied to this
		// fragment's activity; that context needs a new task to start one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.appContext.startActivity(intent);
		this.searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView do its default close behavior.
		return false;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Typing is not handled here; a search starts only on submit.
		return false;
	}
	
	// Loads the forum configuration and signs in with the stored credentials, then shows the cards.
	private final class AccountDataTask extends BackgroundTask {
		private AccountDataTask() {
		}

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Each step runs only when needed: the config loads only if missing, and sign-in happens
		 * only when no user is held. Credentials already set in the data store are used before
		 * those saved in preferences. Any exception is logged and returns false, but onPostExecute
		 * ignores the result, so the cards are still rebuilt from whatever state exists.
		 */
		private Boolean loadAccount() {
			try {
				if (forumAccount.forumConfig == null) {
					appContext.forumDataStore.loadForumConfig(moduleId);
				}
				if (forumAccount.user == null) {
					if (!appContext.forumDataStore.hasCredentials()) {
						// Saved credentials are looked up per account object, so each forum module
						// keeps its own.
						String username = appContext.preferenceManager.getForumUserName(forumAccount);
						String password = appContext.preferenceManager.getForumPassword(forumAccount);
						appContext.forumDataStore.setCredentials(username, password);
					}
					appContext.forumDataStore.signIn(moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		protected final void onPreExecute() {
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The task can finish after the fragment is detached, when getString and getActivity
			// would fail, so nothing is built then.
			if (isAdded()) {
				// New card objects are made on every load so that initChildren works out the rows
				// again from the current state. The first load attaches a card with setCard, and
				// later loads swap it in with replaceCard.
				AccountCard card = new AccountCard(appContext);
				card.init();
				if (accountCard.getCard() == null) {
					accountCard.setCard(card);
				} else {
					accountCard.replaceCard(card);
				}
				accountCard.setVisibility(View.VISIBLE);

				// This local variable hides the forumCard field, so the view is reached through
				// ForumAccountFragment.this below.
				ForumLinksCard forumCard = new ForumLinksCard(appContext);
				forumCard.init();
				if (ForumAccountFragment.this.forumCard.getCard() == null) {
					ForumAccountFragment.this.forumCard.setCard(forumCard);
				} else {
					ForumAccountFragment.this.forumCard.replaceCard(forumCard);
				}
				ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
				try {
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						// The listener sets the bar to GONE when the fade ends, so it does not
						// come back or keep taking up space after the animation.
						animation.setAnimationListener(new ProgressFadeListener(progressBar));
						progressBar.startAnimation(animation);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	// Signs out of the forum and clears the credentials held by the data store.
	private final class ForumSessionTask extends BackgroundTask {
		private boolean signedOut;

		private ForumSessionTask() {
		}

		@Override
		protected final Object doInBackground() {
			// The data store's credentials are cleared after the sign-out call, whatever it
			// returned.
			signedOut = appContext.forumDataStore.signOut(moduleId);
			appContext.forumDataStore.userName = null;
			appContext.forumDataStore.password = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				if (!isAdded()) {
					return;
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
				return;
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * Hides the given progress bar once the fade-out animation attached to it ends.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(ProgressBar.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Forum links card, built fresh by the load task's onPostExecute through its init() call,
	 * which runs the hooks below.
	 */
	public final class ForumLinksCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public ForumLinksCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			// Only the title is set here, so iconUrl stays empty and the header hides its icon.
			ForumHeaderCard header = new ForumHeaderCard(getContext());
			header.setTitle(ForumAccountFragment.this.getString(R.string.forum));
			return header;
		}

		@Override
		protected final void initCard() {
			setShadow(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			this.items = new ArrayList<>();
			// People is listed when the forum config is loaded and either guests may see it or the user is signed in
			if ((forumAccount.forumConfig != null) && (!forumAccount.isPeopleHidden())
					&& (((forumAccount.forumConfig.guestMemberListEnabled != null) && (forumAccount.forumConfig.guestMemberListEnabled.equals("1"))) || (forumAccount.isSignedIn()))) {
				ForumLinkRow row = new ForumLinkRow(this);
				row.label = getString(R.string.people);
				row.action = "PEOPLE";
				row.iconResId = R.drawable.ic_group_grey600_48dp;
				this.items.add(row);
			}
			ForumLinkRow row = new ForumLinkRow(this);
			row.label = getString(R.string.statistics);
			row.action = "STATISTICS";
			row.iconResId = R.drawable.ic_view_list_grey600_18dp;
			this.items.add(row);
			return this.items;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject mainRow, View convertView) {
			TextView txtLabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView txtValue = (TextView) convertView.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);

			ForumLinkRow customMainRow = (ForumLinkRow) mainRow;

			txtLabel.setText(customMainRow.label);
			txtValue.setText(customMainRow.value);
			imageView.setImageResource(customMainRow.iconResId);
			// Each icon gets the same semi-transparent tint in both themes.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			// The row layout follows the same theme check as the fragment layout.
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;

			return R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Fields are filled in by initChildren after construction. The click listener chooses the
		 * activity by the action string, and an action it does not know does nothing.
		 */
		public final class ForumLinkRow extends CardWithList.DefaultListObject {
			public int iconResId;
			public String label;
			public String value;
			public String action;

			public ForumLinkRow(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject item) {
						ForumLinkRow row = (ForumLinkRow) item;
						if (row.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// The activity is started from the application context, so it needs a
							// new task, as the search launch does.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						} else if (row.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

		/**
		 * Header with an optional icon loaded from a URL; when the URL is empty or null the icon
		 * view is hidden.
		 */
		public final class ForumHeaderCard extends CardHeader {
			public String iconUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView thumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (thumbnail != null) {
						if (TextUtils.isEmpty(iconUrl)) {
							thumbnail.setVisibility(SimpleDraweeView.GONE);
						} else {
							try {
								PipelineDraweeControllerBuilder draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
								// Passing the old controller lets Fresco reuse it when the header
								// is bound again.
								draweeController.setOldController(thumbnail.getController());
								thumbnail.setController(draweeController.build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}	
						}
					}
					TextView mTitleTextView = (TextView) view.findViewById(R.id.card_header_title);
					if (mTitleTextView != null) {
						// mTitle is the value passed to setTitle in initCardHeader.
						mTitleTextView.setText(mTitle);
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							mTitleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Account card, built fresh on each load. Its header and rows depend on whether the user is
	 * signed in when init() runs.
	 */
	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(getContext());
			// A signed-in user with a name gets their name and avatar URL in the header; in every
			// other case the header shows the generic account title. An empty avatar URL makes the
			// header fall back to a default avatar.
			if ((forumAccount.isSignedIn()) && (!TextUtils.isEmpty(forumAccount.user.userName))) {
				header.setTitle(forumAccount.user.userName);
				header.iconUrl = forumAccount.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected final void initCard() {
			setShadow(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			this.items = new ArrayList<>();
			if (!forumAccount.isSignedIn()) {
				AccountActionRow row = new AccountActionRow(this);
				row.label = getString(R.string.sign_in);
				row.action = "SIGNIN";
				row.iconResId = R.drawable.ic_person_grey600_18dp;
				this.items.add(row);
			}
			if ((!forumAccount.isSignedIn()) && (forumAccount.forumConfig != null) && (forumAccount.forumConfig.signUpEnabled != null) && (forumAccount.forumConfig.signUpEnabled.equals("1"))) {
				AccountActionRow row = new AccountActionRow(this);
				row.label = getString(R.string.sign_up);
				row.action = "SIGNUP";
				row.iconResId = R.drawable.ic_person_grey600_18dp;
				this.items.add(row);
			}
			if ((forumAccount.isSignedIn()) && (forumAccount.isMessageEnabled())) {
				AccountActionRow row = new AccountActionRow(this);
				row.label = getString(R.string.messages);
				row.action = "MESSAGE";
				row.iconResId = R.drawable.ic_message_grey600_18dp;
				this.items.add(row);
			}
			if ((forumAccount.isSignedIn()) && (forumAccount.isConversationEnabled())) {
				AccountActionRow row = new AccountActionRow(this);
				row.label = getString(R.string.conversations);
				row.action = "CONVERSATION";
				row.iconResId = R.drawable.ic_message_grey600_18dp;
				this.items.add(row);
			}
			if (forumAccount.isSignedIn()) {
				AccountActionRow row = new AccountActionRow(this);
				row.label = getString(R.string.profile);
				row.action = "PROFILE";
				row.iconResId = R.drawable.ic_account_circle_grey600_48dp;
				this.items.add(row);
			}
			if (forumAccount.isSignedIn()) {
				AccountActionRow row = new AccountActionRow(this);
				row.label = getString(R.string.sign_out);
				row.action = "SIGNOUT";
				row.iconResId = R.drawable.ic_person_grey600_18dp;
				this.items.add(row);
			}
			return this.items;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject mainRow, View convertView) {
			TextView txtLabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView txtValue = (TextView) convertView.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);

			AccountActionRow customMainRow = (AccountActionRow) mainRow;

			txtLabel.setText(customMainRow.label);
			txtValue.setText(customMainRow.value);
			imageView.setImageResource(customMainRow.iconResId);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;

			return R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Clicks start most screens from the application context with the new-task flag. Sign in
		 * and sign up instead go through the host activity's startActivityForResult with codes 3
		 * and 7, so those results are delivered to the activity.
		 */
		public final class AccountActionRow extends CardWithList.DefaultListObject {
			public int iconResId;
			public String label;
			public String value;
			public String action;

			public AccountActionRow(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject item) {
						AccountActionRow row = (AccountActionRow) item;
						if (row.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						} else if (row.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						} else if (row.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						} else if (row.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						} else if (row.action.equals("PROFILE")) {
							// The user is checked again on click, because it may have been cleared
							// after the card was built.
							if (forumAccount.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", forumAccount.user.userName);
								intent.putExtra("ARG_USER_ID", forumAccount.user.userId);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(intent);
							}
						} else if (row.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 3);
						} else if (row.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (row.action.equals("SIGNOUT")) {
							// Sign-out happens only after the user confirms. Choosing yes clears
							// the in-memory user and the saved credentials, starts the background
							// sign-out that clears the data store's copy, and asks the host to
							// refresh. That last cast needs the host to be MainActivity.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(DialogInterface dialog, int which) {
											forumAccount.user = null;
											appContext.preferenceManager.setForumUserName(forumAccount, null);
											appContext.preferenceManager.setForumPassword(forumAccount, null);
											new ForumSessionTask().execute();
											((MainActivity) getActivity()).refresh();
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}

		/**
		 * Unlike the forum header, the thumbnail always stays visible. An empty URL loads the
		 * theme's default avatar through a resource URI; otherwise the user's avatar URL is
		 * loaded.
		 */
		public final class AccountHeaderCard extends CardHeader {
			public String iconUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView thumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (thumbnail != null) {
						try {
							if (TextUtils.isEmpty(iconUrl)) {
								PipelineDraweeControllerBuilder draweeController;
								// The same "DARK" check as the layouts picks which default avatar
								// resource to show.
								if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
									draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
									draweeController.setOldController(thumbnail.getController());
									thumbnail.setController(draweeController.build());
								} else {
									draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
									draweeController.setOldController(thumbnail.getController());
									thumbnail.setController(draweeController.build());
								}
							} else {
								PipelineDraweeControllerBuilder draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
								draweeController.setOldController(thumbnail.getController());
								thumbnail.setController(draweeController.build());
							}
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}
					TextView mTitleTextView = (TextView) view.findViewById(R.id.card_header_title);
					if (mTitleTextView != null) {
						mTitleTextView.setText(mTitle);
						// The title color follows the same theme check, using the theme's title
						// color resource.
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							mTitleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}
}
