/*
 * Turns line status data into a mixed RecyclerView list of an optional notification-settings row,
 * section headers and one row per line. Callers fill issues and okStatuses, then call
 * refreshItems, which flattens them into items; getItemViewType maps each entry's class to 25, 26
 * or 27, and onCreateViewHolder inflates the matching layout. onBindViewHolder picks one of two
 * layouts for the same line row depending on LineStatusLoader's planned and weekend flags, and can
 * schedule tooltips at most once per adapter through the notificationPromptEnabled and
 * tooltipEnabled flags. notificationSummary keeps the last text written into the notification row.
 */
package app.linestatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.ixtevo.IxteVoHelper;
import app.notify.LineNotificationManager;
import app.notify.LineStatusLoader;
import app.transit.data.RoutePlannerHolder;
import app.config.AppPreferences;
import app.tooltip.TooltipTracker;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.LineStatus;
import uk.co.teldera.isubway.utils.Utils;

public class LineStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context used for strings, drawables, colours and the tab preferences read on each bind.
     */
    public final Context context;
    public final LineStatusAdapter.Callback listener;
    /**
     * Lines with a current problem; only shown after refreshItems copies them into items.
     */
    public final ArrayList<LineStatus> issues = new ArrayList<>();
    /**
     * Lines without problems, listed under the second header in the normal layout.
     */
    public final ArrayList<LineStatus> okStatuses = new ArrayList<>();
    /**
     * The flattened list the RecyclerView sees: LineStatus, HeaderItem and NotificationItem
     * instances, rebuilt by refreshItems.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    /**
     * Its context is used to read the tooltip counters when a line row is bound.
     */
    public final ViewGroup parent;
    /**
     * Used to post the delayed line status tooltip.
     */
    public final Handler handler;

    /**
     * Replaced by a new TooltipTracker when the notification row's tooltip is scheduled;
     * markTooltipsSeen works on whichever instance is current.
     */
    public TooltipTracker tooltipTracker;
    /**
     * One-shot flag: cleared once the notification-row tooltip has been posted, so later binds
     * don't schedule it again.
     */
    public boolean notificationPromptEnabled = true;
    /**
     * One-shot flag for the line-row tooltip, cleared after the first successful post.
     */
    public boolean tooltipEnabled = true;
    /**
     * Set from the notification row's text after the delayed summary is built.
     */
    public String notificationSummary;
    public static final ArrayList<String> closedLines = new ArrayList<>();
    /**
     * Reloaded from the tab preferences on every bind, defaulting to "live".
     */
    public String selectedTab;

    public LineStatusAdapter(Context context, LineStatusAdapter.Callback listener, TooltipTracker tooltipTracker, ViewGroup parent, Handler handler) {
        this.context = context;
        this.listener = listener;
        this.tooltipTracker = tooltipTracker;
        this.parent = parent;
        this.handler = handler;
    }

    /**
     * In planned or weekend mode the list is the issues alone, with no headers; otherwise it is an
     * optional notification row, the issues header, issues, the ok header and ok statuses.
     * Example: 2 issues, 3 ok lines and at least one subscribed line give 1 + 1 + 2 + 1 + 3 = 8
     * items. notifyDataSetChanged then rebinds every row.
     */
    public void refreshItems() {
        items.clear();
        if (LineStatusLoader.getInstance().showPlannedIssues || LineStatusLoader.getInstance().showWeekendIssues) {
            items.addAll(this.issues);
        } else {
            // The notification row only appears when at least one line is subscribed.
            if (LineNotificationManager.getInstance().getLines().length != 0) {
                items.add(new NotificationItem());
            }
            items.add(new HeaderItem(context.getString(R.string.line_status_issues)));
            items.addAll(issues);
            items.add(new HeaderItem(context.getString(R.string.line_status_ok)));
            items.addAll(okStatuses);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 25 = notification row, 26 = line status row, 27 = header row
    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a NotificationItem nor a LineStatus, which from refreshItems
        // means a HeaderItem, gets 27.
        if (items.get(position) instanceof NotificationItem) {
            return 25;
        } else if (items.get(position) instanceof LineStatus) {
            return 26;
        } else {
            return 27;
        }
    }

    /**
     * Keys with no resource (getDayResId returns 0) are shown as given; others are looked up
     * through the application context.
     */
    private String localizeDay(String day) {
        String localizedDay = day;
        if (getDayResId(day) != 0) {
            localizedDay = SubwayApplication.getAppContext().getResources().getString(getDayResId(day));
        }
        return localizedDay;
    }

    /**
     * Matches case-insensitively and returns the first hit; two spellings share the rush-hour
     * strings, e.g. "Morning+Rush" and "Rush+Hour+AM" both give R.string.rusham. Returns 0 when
     * nothing matches, which localizeDay treats as "no resource", since Android never assigns 0 as
     * a resource id.
     */
    public final @StringRes
    int getDayResId(String day) {
        if (day.equalsIgnoreCase("monday")) {
            return R.string.mon_short;
        } else if (day.equalsIgnoreCase("tuesday")) {
            return R.string.tue_short;
        } else if (day.equalsIgnoreCase("wednesday")) {
            return R.string.wed_short;
        } else if (day.equalsIgnoreCase("thursday")) {
            return R.string.thu_short;
        } else if (day.equalsIgnoreCase("friday")) {
            return R.string.fri_short;
        } else if (day.equalsIgnoreCase("saturday")) {
            return R.string.sat_short;
        } else if (day.equalsIgnoreCase("sunday")) {
            return R.string.sun_short;
        } else if (day.equalsIgnoreCase("weekend")) {
            return R.string.weekends;
        } else if (day.equalsIgnoreCase("weekdays")) {
            return R.string.weekdays;
        } else if (day.equalsIgnoreCase("everyday")) {
            return R.string.everyday;
        } else if (day.equalsIgnoreCase("Morning+Rush")) {
            return R.string.rusham;
        } else if (day.equalsIgnoreCase("Midday")) {
            return R.string.midday;
        } else if (day.equalsIgnoreCase("Afternoon+Rush")) {
            return R.string.rushpm;
        } else if (day.equalsIgnoreCase("Early+Morning")) {
            return R.string.early_morning;
        } else if (day.equalsIgnoreCase("Rush+Hour+AM")) {
            return R.string.rusham;
        } else if (day.equalsIgnoreCase("Midday")) {
            return R.string.midday;
        } else if (day.equalsIgnoreCase("Rush+Hour+PM")) {
            return R.string.rushpm;
        } else if (day.equalsIgnoreCase("Late+Evening")) {
            return R.string.late_evening;
        } else if (day.equalsIgnoreCase("All+Day")) {
            return R.string.allday;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end of items is left unbound and the holder keeps what it showed
        // before.
        if (items.size() <= position) {
            return;
        }

        final String SHARED_PREF_TABS = "TabPreferences";
        final String CURRENT_TAB = "TabSelected";
        selectedTab = context.getSharedPreferences(SHARED_PREF_TABS, Context.MODE_PRIVATE).getString(CURRENT_TAB, "live");

        // In this mode refreshItems put only LineStatus objects in items, which the cast below
        // relies on.
        if (LineStatusLoader.getInstance().showPlannedIssues || LineStatusLoader.getInstance().showWeekendIssues) {
            if (holder instanceof LineStatusViewHolder) {
                LineStatusViewHolder lineStatusViewHolder = (LineStatusViewHolder) holder;
                LineStatus lineStatus = (LineStatus) items.get(position);
                // Reset first because a recycled holder may have been hidden by an earlier bind.
                lineStatusViewHolder.itemView.setVisibility(View.VISIBLE);
                // Rows whose line can't be resolved are collapsed with GONE rather than removed
                // from items.
                if (lineStatus.getLine() == null) {
                    lineStatusViewHolder.itemView.setVisibility(View.GONE);
                    return;
                }
                lineStatusViewHolder.colourBlock.setBackgroundColor(lineStatus.getLine().colour);

                // A status named "tram" is shown with a fixed longer label.
                if (lineStatus.getDisplayName().equalsIgnoreCase("tram")) {
                    lineStatusViewHolder.nameText.setText("London Trams");
                } else {
                    lineStatusViewHolder.nameText.setText(lineStatus.getDisplayName());
                }
                lineStatusViewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.arrow_down_small), null);
                // 4 dp converted to pixels for the gap between the name and its arrow drawable.
                lineStatusViewHolder.nameText.setCompoundDrawablePadding((int) Utils.convertDpToPixel(4));
                lineStatusViewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.arrow_up_small), null);

                // The planned/weekend layout always shows the description and hides the alert icon
                // and the issues header.
                lineStatusViewHolder.separator.setVisibility(View.VISIBLE);
                lineStatusViewHolder.alertImage.setVisibility(View.GONE);
                lineStatusViewHolder.issuesHeader.setVisibility(View.GONE);
                lineStatusViewHolder.issuesDescription.setVisibility(View.VISIBLE);

                // Weekend issues take precedence over planned ones; the strings are joined with a
                // trailing space each and parsed as HTML. Example: ["<b>A</b>", "B"] becomes
                // "<b>A</b> B " before parsing.
                if (LineStatusLoader.getInstance().showWeekendIssues) {
                    if (lineStatus.weekendIssues != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < lineStatus.weekendIssues.length; i++) {
                            stringBuilder.append(lineStatus.weekendIssues[i]).append(" ");
                        }
                        lineStatusViewHolder.issuesDescription.setText(Html.fromHtml(stringBuilder.toString()));
                    }
                } else if (LineStatusLoader.getInstance().showPlanned) {
                    if (lineStatus.plannedIssues != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < lineStatus.plannedIssues.length; i++) {
                            stringBuilder.append(lineStatus.plannedIssues[i]).append(" ");
                        }
                        lineStatusViewHolder.issuesDescription.setText(Html.fromHtml(stringBuilder.toString()));
                    }
                }

                // Click handling is delegated to LineStatusRowClickListener with this adapter and
                // holder.
                lineStatusViewHolder.itemView.setOnClickListener(new LineStatusRowClickListener(this, lineStatusViewHolder));
            }
        } else {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                HeaderItem headerItem = (HeaderItem) items.get(position);
                headerViewHolder.titleText.setText(headerItem.text);
                headerViewHolder.titleText.setTextColor(context.getColor(R.color.text_on_background_colour));

                // The ok header is recognised by comparing its text with the ok string, ignoring
                // case; any other header gets the generic icon.
                if (headerItem.text.equalsIgnoreCase(context.getString(R.string.line_status_ok))) {
                    headerViewHolder.iconImage.setImageDrawable(context.getDrawable(R.drawable.ic_line_status_header_ok));
                } else {
                    headerViewHolder.iconImage.setImageDrawable(context.getDrawable(R.drawable.ic_line_status_header));
                }
            } else if (holder instanceof LineStatusViewHolder) {
                LineStatusViewHolder lineStatusViewHolder = (LineStatusViewHolder) holder;
                LineStatus lineStatus = (LineStatus) items.get(position);

                // Placeholder entries are recognised by a display name equal to either empty-state
                // string; only the emptySection text is shown, and every other view is hidden
                // explicitly because the holder may be recycled from a real line.
                if (lineStatus.getDisplayName().equals(context.getString(R.string.line_status_ok_empty)) || lineStatus.getDisplayName().equals(context.getString(R.string.line_status_no_issues))) {
                    lineStatusViewHolder.emptySection.setVisibility(View.VISIBLE);
                    lineStatusViewHolder.emptySection.setText(lineStatus.getDisplayName());
                    lineStatusViewHolder.colourBlock.setVisibility(View.GONE);
                    lineStatusViewHolder.nameText.setVisibility(View.GONE);
                    lineStatusViewHolder.iconsLayout.setVisibility(View.GONE);
                    lineStatusViewHolder.alertImage.setVisibility(View.GONE);
                    lineStatusViewHolder.issuesHeader.setVisibility(View.GONE);
                    lineStatusViewHolder.issuesDescription.setVisibility(View.GONE);

                } else {
                    // Restores the normal row layout, which a recycled placeholder holder would
                    // have hidden.
                    lineStatusViewHolder.emptySection.setVisibility(View.GONE);
                    lineStatusViewHolder.colourBlock.setVisibility(View.VISIBLE);
                    lineStatusViewHolder.nameText.setVisibility(View.VISIBLE);
                    lineStatusViewHolder.iconsLayout.setVisibility(View.GONE);
                    lineStatusViewHolder.alertImage.setVisibility(View.VISIBLE);
                    lineStatusViewHolder.issuesHeader.setVisibility(View.VISIBLE);
                    lineStatusViewHolder.issuesDescription.setVisibility(View.VISIBLE);

                    String[] subscribedLines = LineNotificationManager.getInstance().getLines();
                    ArrayList<String> subscribedLineList = new ArrayList<String>(Arrays.asList(subscribedLines));

                    // The icon starts as "off" and is switched on if any subscribed line matches
                    // this status's slug ignoring case, or if the subscription "tram" meets the
                    // slug "london-trams". Example: subscriptions ["Central"] and slug "central"
                    // give the "on" icon.
                    lineStatusViewHolder.alertImage.setVisibility(View.VISIBLE);
                    lineStatusViewHolder.alertImage.setImageDrawable(context.getDrawable(R.drawable.ic_notification_off));

                    if (subscribedLineList.size() != 0) {
                        for (String subscribedLineInLoop : subscribedLineList) {
                            if (subscribedLineInLoop.equalsIgnoreCase(lineStatus.getSlug()) || (subscribedLineInLoop.equals("tram") && lineStatus.getSlug().equals("london-trams"))) {
                                lineStatusViewHolder.alertImage.setImageDrawable(context.getDrawable(R.drawable.ic_notification_on));
                            }
                        }
                    }

                    // One long line name is shortened to an abbreviation.
                    if (lineStatus.getDisplayName().equalsIgnoreCase("Docklands Light Railway")) {
                        lineStatusViewHolder.nameText.setText("DLR");
                    } else {
                        lineStatusViewHolder.nameText.setText(lineStatus.getDisplayName());
                    }
                    // Clears arrow drawables that the planned/weekend layout may have left on a
                    // recycled holder, since both layouts use view type 26.
                    lineStatusViewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    // Any status whose lower-cased text lacks "good" counts as an issue: "Good
                    // Service" takes the else branch, "Minor Delays" shows its status as the
                    // header with the description collapsed.
                    if (!lineStatus.status.toLowerCase(Locale.UK).contains("good")) {

                        lineStatusViewHolder.issuesHeader.setVisibility(View.VISIBLE);
                        lineStatusViewHolder.issuesHeader.setText(lineStatus.status);
                        lineStatusViewHolder.nameText.getContext();
                        lineStatusViewHolder.issuesDescription.setVisibility(View.GONE);

                        // The literal text "null" is skipped; otherwise one leading "Service
                        // Change " and then one leading "Delays " are stripped, so "Service Change
                        // Delays Trains slow" becomes "Trains slow" before formatting.
                        String trimmedString = lineStatus.detail;
                        if (!trimmedString.equalsIgnoreCase("null")) {
                            trimmedString = trimmedString.startsWith("Service Change ") ? trimmedString.substring("Service Change ".length()) : trimmedString;
                            trimmedString = trimmedString.startsWith("Delays ") ? trimmedString.substring("Delays ".length()) : trimmedString;

                            lineStatusViewHolder.issuesDescription.setText(Utils.formatDetail(trimmedString));
                        }

                        lineStatusViewHolder.issuesHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.arrow_down_small), null);
                        // Click handling for the expandable issue is delegated to
                        // LineStatusIssuesClickListener.
                        lineStatusViewHolder.itemView.setOnClickListener(new LineStatusIssuesClickListener(this, lineStatusViewHolder));
                    } else {
                        lineStatusViewHolder.issuesHeader.setVisibility(View.GONE);
                        lineStatusViewHolder.issuesDescription.setVisibility(View.GONE);
                        // Removes any listener a recycled issue row left behind, so rows without
                        // issues don't react to taps.
                        lineStatusViewHolder.itemView.setOnClickListener(null);
                    }

                    // Lines with codes show one icon per code in place of the name and colour
                    // block; icons are looked up through the first route planner and get 10 px
                    // right padding.
                    if (lineStatus.codes != null) {
                        if (lineStatusViewHolder.iconsLayout.getChildCount() > 0) {
                            // The holder may be recycled with icons from an earlier bind, which
                            // would otherwise be duplicated.
                            lineStatusViewHolder.iconsLayout.removeAllViews();
                        }
                        for (String code : lineStatus.codes) {
                            uk.co.teldera.isubway.model.datamanager.Line line = RoutePlannerHolder.getFirstPlanner().findLineByCode(code);
                            ImageView lineIcon = new ImageView(SubwayApplication.getAppContext());
                            lineIcon.setPadding(0, 0, 10, 0);
                            lineIcon.setImageDrawable(Utils.getLineIcon(line));
                            lineStatusViewHolder.iconsLayout.addView(lineIcon);
                        }
                        lineStatusViewHolder.iconsLayout.setVisibility(View.VISIBLE);
                        lineStatusViewHolder.nameText.setVisibility(View.GONE);
                        lineStatusViewHolder.colourBlock.setVisibility(View.GONE);
                    } else {
                        lineStatusViewHolder.iconsLayout.setVisibility(View.GONE);
                        lineStatusViewHolder.nameText.setVisibility(View.VISIBLE);
                        // Without a resolved line the block falls back to the generic row colour.
                        if (lineStatus.getLine() == null) {
                            lineStatusViewHolder.colourBlock.setBackgroundColor(context.getColor(R.color.generic_table_row_colour));
                        } else {
                            lineStatusViewHolder.colourBlock.setBackgroundColor(lineStatus.getLine().colour);
                        }
                        lineStatusViewHolder.colourBlock.setVisibility(View.VISIBLE);
                    }

                    // Tapping the alert icon goes to LineStatusSubscribeListener with this status
                    // and holder.
                    lineStatusViewHolder.alertImage.setOnClickListener(new LineStatusSubscribeListener(this, lineStatus, lineStatusViewHolder));

                    // The tooltip shows only if the user has not set line status notifications and
                    // the stored counter equals one of the comma-separated integers in the config
                    // pattern. Example: pattern "1,3,5" and counter 3 give true. Each entry must
                    // be a plain integer, because Integer.parseInt throws on anything else.
                    final Context asContext = parent.getContext();
                    final SharedPreferences ixteVoPrefs = asContext.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
                    boolean hasUserSetLineStatusNotifications = ixteVoPrefs.getBoolean("HasUserSetLineStatusNotifications", false);
                    int userHasNotSetNotifications = ixteVoPrefs.getInt("UserHasNotSetNotifications", 0);
                    String firstEditingToolTip = AppPreferences.getInstance().config.getString("user_tooltips_line_status_edit_display_pattern");
                    boolean shouldShowTooltipForLineStatus = false;

                    if (!hasUserSetLineStatusNotifications && firstEditingToolTip != null && firstEditingToolTip.length() > 0) {
                        String[] array = firstEditingToolTip.split(",");

                        for (String intValueAsString : array) {
                            int firstValue = Integer.parseInt(intValueAsString);
                            if (userHasNotSetNotifications == firstValue) {
                                shouldShowTooltipForLineStatus = true;
                            }
                        }
                    }

                    // tooltipEnabled makes this one-shot: the first qualifying row posts the
                    // tooltip 2000 ms later and clears the flag, so each later row skips it.
                    if (shouldShowTooltipForLineStatus) {
                        if (tooltipEnabled) {
                            // The counter is re-read here and IxteVoHelper.incrementNotifications
                            // is called only when it is exactly 1.
                            if (asContext.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).getInt("UserHasNotSetNotifications", 0) == 1) {
                                IxteVoHelper.incrementNotifications(asContext);
                            }
                            // If posting throws, the exception is printed and tooltipEnabled stays
                            // true, so a later bind can try again.
                            try {
                                handler.postDelayed(new LineStatusTooltipRunnable(this, asContext, lineStatusViewHolder), 2000);
                                tooltipEnabled = false;
                            } catch (
                                    Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } else if (holder instanceof NotificationViewHolder) {
                NotificationViewHolder userNotificationViewHolder = (NotificationViewHolder) holder;
                // A new Handler on the binding thread's Looper, which hides the handler field for
                // the rest of this block.
                Handler handler = new Handler();

                // The summary is built 100 ms after binding, from the days and times held by
                // LineNotificationManager.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final String[] subscribedDays = LineNotificationManager.getInstance().getDays();
                        final ArrayList<String> subscribedDayList = new ArrayList<String>(Arrays.asList(subscribedDays));
                        final String[] subscribedDaysCompressed;
                        // Seven stored entries collapse to "everyday"; this counts entries, not
                        // distinct days.
                        if (subscribedDays.length == 7) {
                            subscribedDaysCompressed = new String[]{"everyday"};
                        } else {
                            final ArrayList<String> subscribedCompressedDaysList = new ArrayList<>();

                            // All five weekdays become "weekdays"; otherwise the days present are
                            // listed in Monday-to-Friday order, whatever order they were stored
                            // in.
                            if (subscribedDayList.contains("monday") && subscribedDayList.contains("tuesday") && subscribedDayList.contains("wednesday")
                                    && subscribedDayList.contains("thursday") && subscribedDayList.contains("friday")) {
                                subscribedCompressedDaysList.add("weekdays");
                            } else {
                                if (subscribedDayList.contains("monday")) {
                                    subscribedCompressedDaysList.add("monday");
                                }

                                if (subscribedDayList.contains("tuesday")) {
                                    subscribedCompressedDaysList.add("tuesday");
                                }

                                if (subscribedDayList.contains("wednesday")) {
                                    subscribedCompressedDaysList.add("wednesday");
                                }

                                if (subscribedDayList.contains("thursday")) {
                                    subscribedCompressedDaysList.add("thursday");
                                }

                                if (subscribedDayList.contains("friday")) {
                                    subscribedCompressedDaysList.add("friday");
                                }
                            }


                            // Saturday and Sunday together become "weekend", otherwise each one
                            // present is listed on its own.
                            if (subscribedDayList.contains("saturday") && subscribedDayList.contains("sunday")) {
                                subscribedCompressedDaysList.add("weekend");
                            } else {
                                if (subscribedDayList.contains("saturday")) {
                                    subscribedCompressedDaysList.add("saturday");
                                }

                                if (subscribedDayList.contains("sunday")) {
                                    subscribedCompressedDaysList.add("sunday");
                                }
                            }

                            subscribedDaysCompressed = new String[subscribedCompressedDaysList.size()];
                            subscribedCompressedDaysList.toArray(subscribedDaysCompressed);
                        }

                        String[] subscribedTimes = LineNotificationManager.getInstance().getTimes();

                        StringBuilder notificationString = new StringBuilder();

                        int subscribedDaysLength = subscribedDaysCompressed.length;
                        // Each day is localized and followed by ", ".
                        for (int i = 0; i < subscribedDaysLength; i++) {
                            String day = subscribedDaysCompressed[i];
                            notificationString.append(localizeDay(day)).append(", ");
                        }

                        subscribedTimes[0].equalsIgnoreCase("All+Day");

                        // Every time except "All+Day" is appended the same way. Example: days
                        // Monday to Friday plus Saturday, and times ["Morning+Rush"], give the
                        // weekdays string, the Saturday string and the morning rush string,
                        // separated by ", ".
                        for (String time : subscribedTimes) {
                            if (!time.equalsIgnoreCase("All+Day")) {
                                notificationString.append(localizeDay(time)).append(", ");
                            }
                        }

                        // Drops the trailing separator; if nothing was appended the text stays
                        // empty.
                        if (notificationString.toString().endsWith(", ")) {
                            notificationString = new StringBuilder(notificationString.substring(0, notificationString.length() - 2));
                        }

                        // "everyday" together with any "All+Day" time replaces the whole text with
                        // the all-day string; since "everyday" is then the only day, breaking out
                        // of the inner loop is enough.
                        subscribedDaysLength = subscribedDaysCompressed.length;
                        for (int i = 0; i < subscribedDaysLength; i++) {
                            String day = subscribedDaysCompressed[i];
                            for (String time : subscribedTimes) {
                                if (day.equals("everyday") && time.equalsIgnoreCase("All+Day")) {
                                    notificationString = new StringBuilder(context.getString(R.string.all_day_alerts));
                                    break;
                                }
                            }
                        }

                        // notificationSummary is read back from the view, so it matches what is
                        // displayed.
                        userNotificationViewHolder.timeText.setText(notificationString.toString());
                        notificationSummary = userNotificationViewHolder.timeText.getText().toString();
                    }
                }, 100);

                userNotificationViewHolder.itemView.setOnClickListener(new NotificationSettingsClickListener(this));
                // Binding the notification row dismisses both tooltips on the current tracker.
                markTooltipsSeen();

                // Uses the same config pattern key as the line-row tooltip, but is gated by the
                // "viewed settings" flag and the UserSetNotifications counter.
                final SharedPreferences ixteVoPrefs = context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);

                boolean hasUserViewedNotificationSettings = ixteVoPrefs.getBoolean("HasUserViewedNotificationSettings", false);
                int userSetNotifications = ixteVoPrefs.getInt("UserSetNotifications", 0);
                String secondTimePickerTooltip = AppPreferences.getInstance().config.getString("user_tooltips_line_status_edit_display_pattern");
                boolean shouldShowTooltip = false;

                if (!hasUserViewedNotificationSettings && secondTimePickerTooltip != null && secondTimePickerTooltip.length() > 0) {
                    String[] array = secondTimePickerTooltip.split(",");


                    for (String intValueAsString : array) {
                        int firstValue = Integer.parseInt(intValueAsString);
                        if (userSetNotifications == firstValue) {
                            shouldShowTooltip = true;
                        }
                    }
                }

                // notificationPromptEnabled limits this to one post; a fresh TooltipTracker
                // replaces the current one before posting.
                if (shouldShowTooltip) {
                    if (notificationPromptEnabled) {
                        try {
                            tooltipTracker = new TooltipTracker();
                            // handler here is the local Handler created above, not the field, so
                            // the tooltip runs on the binding thread's Looper after 2000 ms.
                            handler.postDelayed(new TimePickerTooltipRunnable(this, userNotificationViewHolder), 2000);
                            notificationPromptEnabled = false;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Null-safe; dismisses the "time_picker" and "line_status" tooltips on the current tracker.
     */
    public void markTooltipsSeen() {
        if (tooltipTracker != null) {
            tooltipTracker.dismiss("time_picker");
            tooltipTracker.dismiss("line_status");
        }
    }

    /**
     * 26 inflates a line row and 25 the notification row; every other type gets the header layout.
     * attachToRoot is false because RecyclerView attaches the views itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 26) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.line_status_row, viewGroup, false);
            return new LineStatusViewHolder(view);
        }
        if (viewType == 25) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.line_status_notification_row, viewGroup, false);
            return new NotificationViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.line_status_header_row, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    /**
     * The id is just the position, so a row's id changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Caches the line row's views once per inflation so each bind only updates them.
     */
    public class LineStatusViewHolder extends RecyclerView.ViewHolder {

        public final View colourBlock;
        public final TextView nameText;
        public final LinearLayout iconsLayout;
        public final ImageView alertImage;
        public final TextView issuesHeader;
        public final TextView issuesDescription;
        public final View separator;
        public final TextView emptySection;

        public LineStatusViewHolder(View itemView) {
            super(itemView);
            colourBlock = itemView.findViewById(R.id.line_status_colour_block);
            LinearLayout rowLayout = itemView.findViewById(R.id.line_status_row_layout);
            nameText = itemView.findViewById(R.id.line_status_name);
            iconsLayout = itemView.findViewById(R.id.line_status_row_icons_layout);
            alertImage = itemView.findViewById(R.id.line_status_alert_image);
            issuesHeader = itemView.findViewById(R.id.line_status_issues_header);
            issuesDescription = itemView.findViewById(R.id.line_status_issues_description);
            separator = itemView.findViewById(R.id.line_status_separator);
            emptySection = itemView.findViewById(R.id.line_status_empty_section);
        }
    }

    /**
     * The text is both displayed and compared in onBindViewHolder to pick the header icon.
     */
    public static class HeaderItem {

        public final String text;

        public HeaderItem(String text) {
            this.text = text;
        }
    }

    /**
     * Marker entry: only its type matters, and it maps to view type 25.
     */
    public static class NotificationItem {
        public NotificationItem() {
        }//Intentionally does nothing
    }

    /**
     * Holds the header's title and icon views.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final ImageView iconImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.line_status_header_text);
            iconImage = itemView.findViewById(R.id.line_status_header_image);
        }
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same view as itemView.
         */
        public final View rootView;
        public final TextView timeText;
        public final RelativeLayout timeLayout;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            timeText = itemView.findViewById(R.id.notification_time_text);
            timeLayout = itemView.findViewById(R.id.notification_time_layout);
        }
    }

    /**
     * Declares no methods; the instance passed in is kept in listener.
     */
    public interface Callback {

    }
}
