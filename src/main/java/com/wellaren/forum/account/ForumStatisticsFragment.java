/*
 * Loads one forum module's statistics and shows them as a list card, or shows an empty view if
 * there is nothing to show. onActivityCreated reads the module id, looks up the account, hides
 * both result views and starts LoadStatisticsTask. The task shows the progress bar and fetches the
 * statistics, opening a session first if the account has none. It then turns each non-null counter
 * into a row of a new StatisticsCard and fades the progress bar out. The refresh menu item and
 * activity result code 111 start the task again, and the theme string "DARK" picks between the
 * dark and light layouts.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.data.StatisticItem;
import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.ForumDataStore.ServiceResult;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.saban.power.rangers.bakar.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate by casting the activity's application context; the inner classes use it to
     * reach the data store, the theme metadata and resources.
     */
    protected ApplicationContext app;
    /**
     * Read from the "ARG_MODULE_ID" argument; Bundle.getLong gives 0 when the key is absent.
     */
    protected long moduleId;

    /**
     * Looked up once in onActivityCreated; each fetch checks its session to decide whether one
     * must be opened first.
     */
    private ForumAccountState forumAccount;
    private CardViewNative statisticsCard;
    private TextView emptyView;
    /**
     * The most recently started load; the refresh item replaces it only when it is null or
     * FINISHED.
     */
    private LoadStatisticsTask statisticsTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, so the refresh item would not
        // appear.
        setHasOptionsMenu(true);

        // Get reference to global application
        this.app = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Only an exact, case-sensitive "DARK" selects the dark layout; any other value falls through
     * to the light one.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Check which theme is user's selection
        if (this.app.metadataManager.metadata.PrimaryBgColor.equals("DARK")) // Dark Theme
        {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else // Light Theme
        {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumAccount = this.app.forumDataStore.getForumAccount(moduleId);

        // Views are found through the activity rather than getView(), so these ids must be unique
        // in the activity's hierarchy.
        this.statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);

        this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        // Started only after both views are assigned, because onPostExecute toggles their
        // visibility.
        this.statisticsTask = new LoadStatisticsTask();
        this.statisticsTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // Pick the refresh icon that contrasts with the action bar color
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            // Color.parseColor throws on an unparseable string; the catch logs it and leaves the
            // icon defined in the menu resource.
            int bgActionBar = Color.parseColor(this.app.metadataManager.metadata.ActionBarBgColor);
            // A white contrast color means the bar is dark, so the white icon is used, and the
            // black one otherwise.
            if (ColorUtils.getContrastColor(bgActionBar) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                // A load still in progress is left alone, so repeated taps never run two fetches
                // at once.
                if (this.statisticsTask == null
                        || this.statisticsTask.status == BackgroundTask.TaskStatus.FINISHED) {
                    this.statisticsTask = new LoadStatisticsTask();
                    this.statisticsTask.execute();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 111 reloads unconditionally, without the FINISHED check the refresh
            // item uses.
            case 111: {
                this.statisticsTask = new LoadStatisticsTask();
                this.statisticsTask.execute();
                break;
            }
        }
    }

    /**
     * Callers must assign entries before init(), since initChildren iterates it and would fail on
     * null.
     */
    public final class StatisticsCard
            extends
                CardWithList {
        /**
         * Package-visible so onPostExecute can hand over the built list.
         */
        List<StatisticItem> entries;
        private List<CardWithList.ListObject> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            StatisticsHeader header = new StatisticsHeader(getContext());
            header.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void initCard() {
            setShadow(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // The row list is rebuilt from entries on every call, so it always mirrors the current
            // entries.
            this.rows = new ArrayList<CardWithList.ListObject>();
            for (StatisticItem statInfo : entries) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = statInfo.label;
                row.value = statInfo.value;
                // Every row uses the same icon; only label and value differ.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;

                rows.add(row);
            }

            return rows;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject cardItem, View view) {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            // Row layouts must give their icon the support library's icon id, or imgIcon is null
            // and the next calls throw.
            ImageView imgIcon = (ImageView) view.findViewById(android.support.v4.R.id.icon);

            StatisticsRow row = (StatisticsRow) cardItem;
            txtLabel.setText(row.label);
            // Values over 20 characters are cut to the first 19 plus "...": a 25-character value
            // shows as 22 characters, while exactly 20 is shown whole.
            if (row.value.length() > 20) {
                txtValue.setText(row.value.substring(0, 19) + "...");
            } else {
                txtValue.setText(row.value);
            }
            imgIcon.setImageResource(row.iconRes);
            // Tints the icon light blue at alpha 200 of 255, so it is slightly translucent.
            imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same theme test as onCreateView so the rows match the surrounding layout.
            if (app.metadataManager.metadata.PrimaryBgColor.equals("DARK")) // Dark Theme
            {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * initCardHeader sets only the title, so iconUrl stays null there and the header icon is
         * hidden.
         */
        public final class StatisticsHeader extends CardHeader {
            public String iconUrl;

            public StatisticsHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // Nothing can be bound without the inflated header view.
                if (view == null) {
                    return;
                }

                SimpleDraweeView faceIcon = (SimpleDraweeView) view
                        .findViewById(R.id.card_header_ico);
                if (faceIcon != null) {
                    if (TextUtils.isEmpty(this.iconUrl)) {
                        faceIcon.setVisibility(View.GONE);
                    } else {
                        try {
                            // Passing the old controller lets Fresco reuse it when the view is
                            // rebound; a parse or build failure is logged and leaves the icon as
                            // it was.
                            PipelineDraweeControllerBuilder controller = Fresco
                                    .newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
                            faceIcon.setController(
                                    controller.setOldController(faceIcon.getController()).build());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView titleTxt = (TextView) view.findViewById(R.id.card_header_title);
                if (titleTxt != null) {
                    // mTitle is the value given to setTitle in initCardHeader.
                    titleTxt.setText(mTitle);
                    if (app.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                        titleTxt.setTextColor(
                                app.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        titleTxt.setTextColor(
                                app.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Clicking a row shows its full value in a toast, which is the only way to read a value
         * that setupChildView truncated.
         */
        public final class StatisticsRow extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(Card parent) {
                super(parent);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject cardItem) {
                        StatisticsRow row = (StatisticsRow) cardItem;
                        // The application context is used so the toast does not depend on the
                        // fragment still being attached.
                        Toast.makeText(app, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * A view animation only changes how the bar is drawn, so the bar is set GONE here once the
     * fade ends to take it out of the layout.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    private final class LoadStatisticsTask
            extends
                BackgroundTask {
        @Override
        protected final Object doInBackground() {
            // The result may be null when the fetch threw, which onPostExecute treats like a
            // failed result.
            return this.fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object taskResult) {
            // The cast matches what doInBackground returns via fetchStatistics.
            ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) taskResult;
            // Check if fragment is still active
            if (ForumStatisticsFragment.this.isAdded()) {
                if (result != null && result.success && result.data != null) {
                    // DecimalFormat uses the default locale's grouping, so 1234567 becomes
                    // "1,234,567" in an English locale.
                    DecimalFormat decimalFormat = new DecimalFormat();
                    List<StatisticItem> entries = new ArrayList<StatisticItem>();

                    // Each counter is optional; only non-null ones become rows, in the fixed order
                    // threads, posts, members, active members, online, guests.
                    if (result.data.totalThreads != null) {
                        StatisticItem entry = new StatisticItem();
                        entry.label = getString(R.string.total_threads);
                        entry.value = decimalFormat.format(result.data.totalThreads);
                        entries.add(entry);
                    }
                    if (result.data.totalPosts != null) {
                        StatisticItem entry = new StatisticItem();
                        entry.label = getString(R.string.total_posts);
                        entry.value = decimalFormat.format(result.data.totalPosts);
                        entries.add(entry);
                    }
                    if (result.data.totalMembers != null) {
                        StatisticItem entry = new StatisticItem();
                        entry.label = getString(R.string.total_members);
                        entry.value = decimalFormat.format(result.data.totalMembers);
                        entries.add(entry);
                    }
                    if (result.data.activeMembers != null) {
                        StatisticItem entry = new StatisticItem();
                        entry.label = getString(R.string.active_members);
                        entry.value = decimalFormat.format(result.data.activeMembers);
                        entries.add(entry);
                    }
                    if (result.data.totalOnline != null) {
                        StatisticItem entry = new StatisticItem();
                        entry.label = getString(R.string.total_online);
                        entry.value = decimalFormat.format(result.data.totalOnline);
                        entries.add(entry);
                    }
                    if (result.data.guestOnline != null) {
                        StatisticItem entry = new StatisticItem();
                        entry.label = getString(R.string.guest_online);
                        entry.value = decimalFormat.format(result.data.guestOnline);
                        entries.add(entry);
                    }

                    // A successful result with every counter null still ends on the empty view.
                    if (entries.size() > 0) {
                        // Showing Statistics
                        StatisticsCard card = new StatisticsCard(app);
                        card.entries = entries;
                        card.init();

                        // The first load attaches a card, and later loads swap it out, so a
                        // refresh replaces the old rows instead of adding to them.
                        if (statisticsCard.getCard() == null) {
                            statisticsCard.setCard(card);
                        } else {
                            statisticsCard.replaceCard(card);
                        }
                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else // No Data
                {
                    // A failed or null result hides the card and shows the empty view; a non-empty
                    // server message is also shown as a toast.
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    if (result != null && result.message != null && result.message.length() > 0) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }

                // Runs after either branch, so the progress bar is hidden whether or not data
                // arrived.
                try {
                    // Hides progress bar
                    if (getView() != null) {
                        // The bar is found through the fragment's own view, unlike the result
                        // views, which are found through the activity.
                        ProgressBar progress = (ProgressBar) getView()
                                .findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new ProgressHideListener(progress));
                        progress.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * Opens a session first when the account has none, then asks the data store for this
         * module's statistics.
         */
        private ServiceResult<ForumStatistics> fetchStatistics() {
            try {
                // Open a session first when the module has none yet
                if (forumAccount.session == null) {
                    app.forumDataStore.openSession(moduleId);
                }
                return app.forumDataStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected final void onCancelled() {
            // Do nothing
        }

        @Override
        protected final void onPreExecute() {
            try {
                // Show progress bar
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
}
