/*
 * Feeds a RecyclerView of journey-planner results that mixes route cards and alternative-transport
 * cards in one list. Each of the four setters replaces its source list, subject to enable flags,
 * and calls rebuildItems. rebuildItems joins online, offline, alternative and multimodal entries
 * in that order, reports the counts to the counts listener and refreshes the view. Binding picks
 * the holder type by item class, then sets badges and coloured borders using counters that carry
 * over from one bind to the next and are reset at position 0. Taps log analytics and, through the
 * selection listener cast to RoutePlannerSelectFragment, store the choice in RouteState and open
 * the result screen.
 */
package app.journey.results;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.analytics.Analytics;
import app.transit.data.RouteState;
import app.ui.screens.RoutePlannerSelectFragment;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.UberManager;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerAlternative;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.isubway.utils.Utils;

public class RouteSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int iconsWidth;
    public int maxLegIcons;
    public final Context context;
    /**
     * Number of cheapest or fastest-and-cheapest highlights given since the last reset; it is
     * shared across binds, so which card gets a badge depends on bind order.
     */
    public int selectedCount = 0;
    /**
     * Adapter position that received the red cheapest highlight, or -1 when none has since the
     * last reset; rebinding that position clears the badge state.
     */
    public int cheapestPosition = -1;
    /**
     * Set once a route has had the purple fastest-and-cheapest border, so a later route gets it
     * only while selectedCount is still zero.
     */
    public boolean purpleSelected = false;
    /**
     * Becomes true when animatedCount reaches the online route count, which stops the slide-in for
     * cached routes.
     */
    public boolean offlineAnimated = false;
    public int animatedCount = 0;
    /**
     * Mixed list of RouteSearchState and RoutePlannerAlternative objects; getItemViewType and
     * onBindViewHolder tell them apart by class.
     */
    public final List<Object> items = new ArrayList<>();
    public final List<RouteSearchState> onlineRoutes = new ArrayList<>();
    public final List<RouteSearchState> offlineRoutes = new ArrayList<>();
    public final List<RouteSearchState> multiModalRoutes = new ArrayList<>();
    public final List<RoutePlannerAlternative> alternatives = new ArrayList<>();
    /**
     * The offline, multimodal and alternatives flags decide whether their setters add anything and
     * rebuild; with a flag off, the setter only clears its list.
     */
    public boolean offlineEnabled = false;
    public boolean multiModalEnabled;
    public boolean multiModalActive = false;
    public boolean alternativesActive = false;
    /**
     * Must be a RoutePlannerSelectFragment, because both click handlers cast it to that type.
     */
    public final RouteSelectionListener selectionListener;
    /**
     * Optional; when null, rebuildItems skips the header callback.
     */
    public RouteCountsListener countsListener;
    /**
     * Journey route constructor.
     *
     * @param context           context.
     * @param selectionListener selection listener.
     */
    public RouteSummaryAdapter(final Context context, final RouteSelectionListener selectionListener) {
        // Only the context and selection listener are set here; every result list starts empty
        // until a setter runs.
        this.context = context;
        this.selectionListener = selectionListener;
    }

    /**
     * Add the icon for a journey leg to the route's line icons.
     *
     * @param adapter the adapter.
     * @param leg     the journey leg.
     * @param holder  the route view holder.
     */
    public static void addLegIcon(final RouteSummaryAdapter adapter, final RouteResultLeg leg, final RouteViewHolder holder) {
        // Always adds a view with a right margin, even when no case matches, so legs of unmatched
        // modes still take a slot in the row.
        TextView view = new TextView(adapter.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, (int) adapter.context.getResources().getDimension(R.dimen.journey_leg_margin), 0);
        if (leg != null && leg.mode != null) {
            // Icon chosen by the ordinal of the leg's travel mode
            switch (leg.mode.ordinal()) {
                case 0:
                    params.gravity = Gravity.CENTER_VERTICAL;
                    view.setBackground(Utils.getLineIcon(leg.line));
                    break;
                case 1:
                    view.setBackground(Utils.getTintedDrawable(R.drawable.walking_logo, R.color.black));
                    break;
                case 2:
                case 5:
                    params.gravity = Gravity.CENTER_VERTICAL;
                    view.setText(" " + leg.busName + " ");
                    view.setTypeface(null, Typeface.BOLD);
                    view.setGravity(Gravity.CENTER);
                    // Color.parseColor throws IllegalArgumentException when the colour string
                    // cannot be parsed, so these legs need valid iconTextColour and iconColour
                    // values.
                    view.setTextColor(Color.parseColor(leg.iconTextColour));
                    view.setBackground(Utils.getTintedDrawableFromColour(R.drawable.route_line_circle, Color.parseColor(leg.iconColour)));
                    break;
                case 3:
                    view.setBackground(Utils.getTintedDrawable(R.drawable.route_bicycle, R.color.black));
                    break;
                case 4:
                    params.gravity = Gravity.CENTER_VERTICAL;
                    view.setText(" " + leg.busName + " ");
                    view.setTypeface(null, Typeface.BOLD);
                    view.setGravity(Gravity.CENTER);
                    view.setTextColor(Color.parseColor(leg.iconTextColour));
                    view.setBackground(Utils.getTintedDrawableFromColour(R.drawable.route_bus_square, Color.parseColor(leg.iconColour)));
                    break;
                case 7:
                    view.setBackground(Utils.getTintedDrawable(R.drawable.route_car, R.color.black));
                    break;
                default:
                    break;
            }
        } else if (leg != null) {
            leg.describe().toLowerCase(Locale.UK).contains("sif");
        }
        view.setLayoutParams(params);
        holder.lineIcons.addView(view);
    }

    /**
     * Add an arrow between two leg icons.
     *
     * @param adapter the adapter.
     * @param holder  the route view holder.
     */
    public static void addArrow(final RouteSummaryAdapter adapter, final RouteViewHolder holder) {
        // Arrow view with the same right margin as leg icons, centred vertically in the lineIcons
        // row.
        TextView view = new TextView(adapter.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, (int) adapter.context.getResources().getDimension(R.dimen.journey_leg_margin), 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setBackground(adapter.context.getResources().getDrawable(R.drawable.arrow_right));
        view.setLayoutParams(params);
        holder.lineIcons.addView(view);
    }

    /**
     * Add an ellipsis after the leg icons.
     *
     * @param adapter the adapter.
     * @param holder  the route view holder.
     */
    public static void addEllipsis(final RouteSummaryAdapter adapter, final RouteViewHolder holder) {
        // Zero margins, unlike leg icons and arrows, so nothing is spaced after the ellipsis.
        TextView view = new TextView(adapter.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setBackground(adapter.context.getResources().getDrawable(R.drawable.ellipsis));
        view.setLayoutParams(params);
        holder.lineIcons.addView(view);
    }

    /**
     * Add alternative journeys to the view.
     *
     * @param alternatives list of route planner alternatives.
     */
    public void setAlternatives(final ArrayList<RoutePlannerAlternative> alternatives) {
        // The old list is cleared even while alternatives are inactive, but items is only rebuilt
        // when active, so the displayed rows keep their old entries until another setter rebuilds.
        this.alternatives.clear();
        if (alternativesActive) {
            this.alternatives.addAll(alternatives);
            rebuildItems();
        }
    }

    /**
     * Set the multimodal routes.
     *
     * @param multimodalRoutes the list of routes.
     */
    public void setMultiModalRoutes(final ArrayList<RouteSearchState> multimodalRoutes) {
        multiModalRoutes.clear();
        if (multiModalActive) {
            // The stored MultiModalEnabled preference, false by default, decides whether the
            // routes are kept; the result is also saved to multiModalEnabled for the header count
            // in rebuildItems.
            final boolean enabled = context.getSharedPreferences("MultiModalPreferences", Context.MODE_PRIVATE).getBoolean("MultiModalEnabled", false);
            multiModalEnabled = enabled;

            if (enabled) {
                multiModalRoutes.addAll(multimodalRoutes);
            } else {
                this.multiModalRoutes.addAll(new ArrayList<>());
            }
            rebuildItems();
        }
    }

    /**
     * Set the online routes.
     *
     * @param onlineRoutes the list of routes.
     */
    public void setOnlineRoutes(final ArrayList<RouteSearchState> onlineRoutes) {
        this.onlineRoutes.clear();
        // Added with no flag check, unlike the other setters, so online routes always rebuild the
        // list.
        this.onlineRoutes.addAll(onlineRoutes);
        rebuildItems();
    }

    /**
     * Set the offline routes.
     *
     * @param offlineRoutes the list of routes.
     */
    public void setOfflineRoutes(final ArrayList<RouteSearchState> offlineRoutes) {
        this.offlineRoutes.clear();
        if (offlineEnabled) {
            // An empty result becomes one placeholder with expanded set, which binds as an
            // unavailable card and ignores taps. The placeholder is also added to the caller's
            // list.
            if (offlineRoutes.size() == 0) {
                RouteSearchState routeSearchState = new RouteSearchState();
                routeSearchState.expanded = true;
                offlineRoutes.add(routeSearchState);
            }
            this.offlineRoutes.addAll(offlineRoutes);
            rebuildItems();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end falls to 102, the alternative type.
        final Object item = (items.size() > position) ? items.get(position) : null;
        if (item instanceof RouteSearchState) {
            return 101;
        } else {
            return 102;
        }
    }

    /**
     * Rebuilds the flat item list from the four source lists and notifies the listener and
     * RecyclerView; every setter that accepts data ends here.
     */
    public void rebuildItems() {
        items.clear();

        //Remove any offline routes that are walk routes.
        for (int i = offlineRoutes.size() - 1; i >= 0; i--) {
            if (offlineRoutes.get(i).fareJson != null && offlineRoutes.get(i).fareJson.optString("mode_key").equalsIgnoreCase("WALK")) {
                offlineRoutes.remove(offlineRoutes.get(i));
            }
        }

        // This order fixes positions: online routes start at 0, and offline routes follow right
        // after them, which the offline label arithmetic in the click handler relies on.
        items.addAll(onlineRoutes);
        items.addAll(offlineRoutes);
        items.addAll(alternatives);
        items.addAll(multiModalRoutes);

        if (countsListener != null) {
            // With no multimodal routes and the preference off, 1 is passed as the multimodal
            // count rather than 0. For example, 3 online, 2 offline, 0 multimodal and 1
            // alternative report (3, flag, 2, flag, 1, flag, 1).
            if (multiModalRoutes.size() == 0 && !multiModalEnabled)
                countsListener.buildHeaders(onlineRoutes.size(), offlineEnabled, offlineRoutes.size(), multiModalActive, 1, alternativesActive, alternatives.size());
            else
                countsListener.buildHeaders(onlineRoutes.size(), offlineEnabled, offlineRoutes.size(), multiModalActive, multiModalRoutes.size(), alternativesActive, alternatives.size());
        }

        // A full data-set change makes every visible card bind again, which is why the badge
        // counters are reset at position 0.
        notifyDataSetChanged();
    }

    public final void animateIn(final View itemView) {
        // Slides the view up from 500 pixels below to its place, with a back-out ease that
        // overshoots slightly, starting after 100 ms and lasting 600 ms; callers also start an XML
        // animation on the same view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, "translationY", 500, 0.0f);
        animator.setInterpolator(new EasingInterpolator(Ease.BACK_OUT));
        animator.setStartDelay(100);
        animator.setDuration(600);
        animator.start();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (items.size() <= position)
            return;
        // Binding starts again from the top, or the card that held the cheapest badge is bound
        // again, so the badge counters reset and the highlights are worked out anew.
        if (position == 0 || position == cheapestPosition) {
            selectedCount = 0;
            purpleSelected = false;
            cheapestPosition = -1;
        }
        final Object item = items.size() > position ? items.get(position) : null;
        if (holder instanceof RouteViewHolder) {
            RouteViewHolder routeHolder = (RouteViewHolder) holder;
            final RouteSearchState search = (RouteSearchState) item;
            if (search != null) {
                // Holders are reused, so both badges start hidden and are shown below only when
                // this route qualifies.
                routeHolder.fastestBadge.setVisibility(View.GONE);
                routeHolder.cheapestBadge.setVisibility(View.GONE);
                // A cached route shows the offline cloud instead of a title, but only while
                // RoutePlannerSelectFragment.singleModeEnabled is set.
                if (search.cached && RoutePlannerSelectFragment.singleModeEnabled) {
                    routeHolder.offlineCloud.setVisibility(View.VISIBLE);
                    routeHolder.titleText.setVisibility(View.GONE);
                } else {
                    routeHolder.offlineCloud.setVisibility(View.GONE);
                    routeHolder.titleText.setVisibility(View.VISIBLE);
                    //Set the title with the notice
                    routeHolder.titleText.setText(search.notice);
                }
                // Costs below 1 hide the cost text. Otherwise the value is divided by 100 and
                // given two decimals, so 250 shows as £2.50.
                if (search.exactCost < 1) {
                    routeHolder.costText.setVisibility(View.GONE);
                } else {
                    routeHolder.costText.setVisibility(View.VISIBLE);
                    routeHolder.costText.setText("£" + new DecimalFormat("#.00").format(search.exactCost / 100D));
                }
                GradientDrawable gd = new GradientDrawable();
                //Default color stroke
                gd.setStroke(0, context.getColor(R.color.transparent));
                routeHolder.colouredBorder.setBackground(gd);
                routeHolder.durationText.setVisibility(View.VISIBLE);

                String arrival = search.durationMinutes + "\n" + routeHolder.durationText.getResources().getString(R.string.mins);
                SpannableString asSpannable = new SpannableString(arrival);
                // The span covers everything except the trailing mins text, so for "25\nmins" the
                // first three characters, the number and the newline, are enlarged twice and made
                // bold.
                asSpannable.setSpan(new RelativeSizeSpan(2f), 0, asSpannable.length() - context.getString(R.string.mins).length(), 0);
                asSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, asSpannable.length() - context.getString(R.string.mins).length(), 0);
                routeHolder.durationText.setText(asSpannable);
                // A route whose fareJson equals its routeJson is the fastest and gets a blue
                // border.
                if (search.routeJson != null && search.fareJson.equals(search.routeJson)) {
                    routeHolder.fastestBadge.setVisibility(View.VISIBLE);
                    gd.setStroke((int) ((context.getResources().getDimension(R.dimen.journey_outline_width))), context.getColor(R.color.route_summary_blue));
                    routeHolder.colouredBorder.setBackground(gd);
                }
                // Marked cheapest when legsJson equals fareJson or its exact_cost string matches
                // exactCost. Only the first such route since the last reset qualifies, because
                // selectedCount must be zero, and its position is saved so rebinding it resets the
                // state.
                if (search.legsJson != null && selectedCount == 0 && (search.fareJson.equals(search.legsJson) || search.legsJson.optString("exact_cost").equalsIgnoreCase(String.valueOf(search.exactCost)))) {
                    routeHolder.cheapestBadge.setVisibility(View.VISIBLE);
                    gd.setStroke((int) ((context.getResources().getDimension(R.dimen.journey_outline_width))), context.getColor(R.color.route_summary_red));
                    routeHolder.colouredBorder.setBackground(gd);
                    selectedCount++;
                    cheapestPosition = position;
                }
                // A route that is both fastest and cheapest shows both badges and a purple border,
                // which replaces the red or blue one set above. Once purpleSelected is set, this
                // needs selectedCount to be zero again.
                if (search.routeJson != null && search.legsJson != null && (selectedCount == 0 || !purpleSelected) && search.fareJson.equals(search.routeJson) && (search.fareJson.equals(search.legsJson) || search.legsJson.optString("exact_cost").equalsIgnoreCase(String.valueOf(search.exactCost)))) {
                    routeHolder.fastestBadge.setVisibility(View.VISIBLE);
                    routeHolder.cheapestBadge.setVisibility(View.VISIBLE);
                    gd.setStroke((int) ((context.getResources().getDimension(R.dimen.journey_outline_width))), context.getColor(R.color.route_summary_purple));
                    routeHolder.colouredBorder.setBackground(gd);
                    selectedCount++;
                    purpleSelected = true;
                }
                // The transparent overlay is shown only when a badge or the cost is visible, and
                // hidden when all three are gone.
                if (routeHolder.fastestBadge.getVisibility() == View.GONE && routeHolder.cheapestBadge.getVisibility() == View.GONE && routeHolder.costText.getVisibility() == View.GONE) {
                    routeHolder.cardRoot.findViewById(R.id.transparent_view).setVisibility(View.GONE);
                } else {
                    routeHolder.cardRoot.findViewById(R.id.transparent_view).setVisibility(View.VISIBLE);
                }
                // Clears leg icons left by a previously bound route. A layout-change listener is
                // registered with this adapter, holder and route only when the route has legs.
                routeHolder.lineIcons.removeAllViews();
                if (search.legs != null && search.legs.size() > 0)
                    routeHolder.lineIcons.addOnLayoutChangeListener(new HeaderLayoutChangeListener(this, routeHolder, search));

                // Cached routes in the first onlineRoutes.size()+1 positions slide in and are
                // counted; once the count equals the online route count, offlineAnimated stops
                // further slide-ins.
                if (search.cached && position <= onlineRoutes.size() && !offlineAnimated) {
                    animatedCount++;
                    Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                    holder.itemView.startAnimation(slideUp);
                    animateIn(holder.itemView);

                    if (animatedCount == onlineRoutes.size()) {
                        offlineAnimated = true;
                    }
                }
                // Live routes animate once per holder, since the animated flag lives on the holder
                // and stays set when it is reused.
                if (!search.cached && !routeHolder.animated) {
                    Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.item_animation_from_bottom);
                    holder.itemView.startAnimation(slideUp);
                    animateIn(holder.itemView);
                    routeHolder.animated = true;
                }

                // An expanded route, such as the empty-offline placeholder, hides its title, keeps
                // the duration's space with INVISIBLE and shows the unavailable text.
                if (search.expanded) {
                    routeHolder.titleText.setVisibility(View.GONE);
                    routeHolder.unavailableText.setVisibility(View.VISIBLE);
                    routeHolder.durationText.setVisibility(View.INVISIBLE);
                } else {
                    routeHolder.unavailableText.setVisibility(View.GONE);
                }
            }
            routeHolder.cardRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //Do not call onclick events for expanded view
                    if (search.expanded) {
                        return;
                    }

                    // The label numbers live routes from 1 by position and offline routes from 1
                    // after the live ones. With 2 online routes, position 0 gives online_1 and
                    // position 3 gives offline_2.
                    final String label = search.cached ? "offline_" + (position + 1 - onlineRoutes.size()) : "online_" + (position + 1);

                    if (context != null) {
                        // The stored select count is increased and saved before logging, so each
                        // tap reports the running total of selections.
                        int viewCount = Utils.getResultSelectCount(context);
                        viewCount++;
                        Utils.setResultSelectCount(context, +viewCount);
                        Analytics.logJourneyPlanResultSelect(Utils.getResultTime(context), viewCount, label);
                    }

                    final RouteSelectionListener listener = selectionListener;
                    if (listener != null) {
                        // The cast throws ClassCastException if the listener is any other type.
                        final RoutePlannerSelectFragment fragment = (RoutePlannerSelectFragment) listener;
                        // The chosen route and the fragment's result lists and JSON are copied
                        // into the static RouteState fields, then the home activity is asked to
                        // show the fragment named RoutePlannerResultBaseFragment.
                        RouteState.selectedRoute = search;
                        RouteState.alternatives = fragment.alternatives;
                        RouteState.singleResults = fragment.singleResults;
                        RouteState.multiResults = fragment.multiResults;
                        RouteState.ticketDataJson = fragment.ticketDataJson;
                        RouteState.journeyDataJson = fragment.journeyDataJson;
                        fragment.getHomeActivity().showFragment("RoutePlannerResultBaseFragment", null, null);

                        // An extra event is logged only when the first card in the list is chosen.
                        if (position == 0) {
                            Analytics.logFlurryEvent("RouteSummaryFirstLiveSelected");
                        }
                    }
                }
            });
        } else if (holder instanceof AlternativeViewHolder) {
            AlternativeViewHolder alternateHolder = (AlternativeViewHolder) holder;
            final RoutePlannerAlternative alternative = (RoutePlannerAlternative) item;
            if (alternative != null) {

                alternateHolder.imageView.setImageResource(alternative.iconResId);
                alternateHolder.modeText.setText(alternative.name);
                // Reused holders can still show views from an earlier alternative, so cost, badges
                // and duration start hidden and are turned on below case by case.
                alternateHolder.costText.setVisibility(View.GONE);
                alternateHolder.cheapestBadge.setVisibility(View.GONE);
                alternateHolder.primaryAppBadge.setVisibility(View.GONE);
                alternateHolder.secondaryAppBadge.setVisibility(View.GONE);
                alternateHolder.durationText.setVisibility(View.GONE);

                // A non-empty summary takes the cost slot; later checks for bus and walk can hide
                // it again.
                if (alternative.summary != null && !alternative.summary.equalsIgnoreCase("")) {
                    alternateHolder.costText.setText(alternative.summary);
                    alternateHolder.costText.setVisibility(View.VISIBLE);
                }

                GradientDrawable gd = new GradientDrawable();
                //Default color stroke
                gd.setStroke(0, context.getColor(R.color.transparent));
                alternateHolder.colouredBorder.setBackground(gd);

                // Keeps only the digits of the subtitle, so "12 min" gives "12"; the span then
                // enlarges and bolds just those digits.
                String durationMins = alternative.subtitle.replaceAll("[^0-9]", "");
                String arrival = durationMins + "\n" + alternateHolder.durationText.getResources().getString(R.string.mins);
                SpannableString asSpannable = new SpannableString(arrival);
                asSpannable.setSpan(new RelativeSizeSpan(2f), 0, durationMins.length(), 0);
                asSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, durationMins.length(), 0);
                alternateHolder.durationText.setText(asSpannable);

                // Any name containing "bus" gets promotional text and the secondary badge. Both
                // badges read open or get depending on whether the named package is installed.
                if (alternative.name.toLowerCase(Locale.UK).contains("bus")) {
                    alternateHolder.modeText.setText(R.string.route_summary_see_city);
                    alternateHolder.descriptionText.setText(R.string.route_summary_check_faster_cheaper_bus);
                    alternateHolder.secondaryAppBadge.setVisibility(View.VISIBLE);
                    if (Utils.isAppInstalled("com.teldera.buslondon")) {
                        alternateHolder.primaryAppBadge.setText(R.string.route_summary_open_app);
                        alternateHolder.secondaryAppBadge.setText(R.string.route_summary_open_app);
                    } else {
                        alternateHolder.primaryAppBadge.setText(R.string.route_summary_get_app);
                        alternateHolder.secondaryAppBadge.setText(R.string.route_summary_get_app);
                    }

                    // When the raw data's mode is bus, the card gets the cheapest badge, a red
                    // border, the duration and the primary badge instead of the secondary one,
                    // plus save-money texts.
                    if (alternative.rawData != null && alternative.rawData.optString("mode").equalsIgnoreCase("bus")) {
                        alternateHolder.cheapestBadge.setVisibility(View.VISIBLE);
                        gd.setStroke((int) ((context.getResources().getDimension(R.dimen.journey_outline_width))), context.getColor(R.color.route_summary_red));
                        alternateHolder.colouredBorder.setBackground(gd);
                        alternateHolder.durationText.setVisibility(View.VISIBLE);
                        alternateHolder.primaryAppBadge.setVisibility(View.VISIBLE);
                        alternateHolder.secondaryAppBadge.setVisibility(View.GONE);

                        alternateHolder.modeText.setText(R.string.route_summary_save_money);
                        alternateHolder.descriptionText.setText(R.string.route_summary_cheaper_bus);


                    } else {
                        alternateHolder.primaryAppBadge.setVisibility(View.GONE);
                        alternateHolder.costText.setVisibility(View.GONE);
                    }
                }

                // A name containing "uber" shows the duration. The description is the sourceId
                // when UberManager reports the app is not installed, and a time subtitle
                // otherwise.
                if (alternative.name.toLowerCase(Locale.UK).contains("uber")) {
                    alternateHolder.durationText.setVisibility(View.VISIBLE);
                    alternateHolder.modeText.setText(R.string.route_summary_uber_description_1);
                    if (!UberManager.isUberInstalled()) {

                        alternateHolder.descriptionText.setText(alternative.sourceId);

                    } else {
                        alternateHolder.descriptionText.setText(R.string.uber_time_subtitle);
                    }

                    // Only when the raw data's mode also matches is the card bordered red and
                    // badged cheapest.
                    if (alternative.rawData != null && alternative.rawData.optString("mode").equalsIgnoreCase("uber")) {
                        gd.setStroke((int) ((context.getResources().getDimension(R.dimen.journey_outline_width))), context.getColor(R.color.route_summary_red));
                        alternateHolder.colouredBorder.setBackground(gd);
                        alternateHolder.cheapestBadge.setVisibility(View.VISIBLE);
                    }
                }

                // Checked after the name checks, so a walk entry's duration, description and
                // hidden cost override anything set above.
                if (alternative.details != null && alternative.details.optString("mode").equalsIgnoreCase("walk")) {
                    alternateHolder.durationText.setVisibility(View.VISIBLE);
                    alternateHolder.descriptionText.setText(R.string.route_summary_street_map);
                    alternateHolder.costText.setVisibility(View.GONE);

                }


                alternateHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The type name in lower case makes the label, so Type.BUS gives
                        // alternative_bus.
                        final String label = "alternative_" + (alternative.type.toString().toLowerCase());

                        if (context != null) {
                            int viewCount = Utils.getResultSelectCount(context);
                            viewCount++;
                            Utils.setResultSelectCount(context, +viewCount);
                            Analytics.logJourneyPlanResultSelect(Utils.getResultTime(context), viewCount, label);
                        }

                        final RouteSelectionListener listener = selectionListener;
                        if (listener != null) {
                            final RoutePlannerSelectFragment fragment = (RoutePlannerSelectFragment) listener;
                            //Log the route planning time on the first alternative selection only
                            int selectCount = fragment.clickCount;
                            if (selectCount == 0) {
                                selectCount++;
                                fragment.clickCount = selectCount;
                                HashMap<String, String> params = new HashMap<>();
                                params.put("PlanRouteTime", String.valueOf(System.currentTimeMillis() - fragment.requestStartTime.longValue()));
                                Analytics.logFlurryEventWithParams("RouteSummaryPlanRouteTime", params);
                            }
                            // UBER and BUS types hand off to fragment methods. WALK looks through
                            // the fragment's single results for walk routes, and any other type
                            // does nothing beyond logging.
                            final RoutePlannerAlternative.Type type = alternative.type;
                            if (type == RoutePlannerAlternative.Type.UBER) {
                                fragment.showUberPrices();
                            } else if (type == RoutePlannerAlternative.Type.BUS) {
                                fragment.openBusLondon();
                            } else if (type == RoutePlannerAlternative.Type.WALK) {
                                // Each single result whose fare mode_key is WALK is stored in
                                // RouteState the same way as a route tap, followed by a request to
                                // show the result screen.
                                for (RouteSearchState route : fragment.singleResults) {
                                    if (route.fareJson != null && route.fareJson.optString("mode_key").equalsIgnoreCase("WALK")) {
                                        RouteState.selectedRoute = route;
                                        RouteState.alternatives = fragment.alternatives;
                                        RouteState.singleResults = fragment.singleResults;
                                        RouteState.multiResults = fragment.multiResults;
                                        RouteState.ticketDataJson = fragment.ticketDataJson;
                                        RouteState.journeyDataJson = fragment.journeyDataJson;
                                        fragment.getHomeActivity().showFragment("RoutePlannerResultBaseFragment", null, null);
                                    }
                                }
                            }
                        }
                    }
                });
                // Unlike route cards, alternative cards animate on every bind, since nothing
                // records that they already did.
                Animation slideRight = AnimationUtils.loadAnimation(context, R.anim.item_animation_from_bottom);
                holder.itemView.startAnimation(slideRight);
                animateIn(holder.itemView);
                // The overlay stays only when the cheapest badge or the cost text is visible.
                if (alternateHolder.cheapestBadge.getVisibility() == View.GONE && alternateHolder.costText.getVisibility() == View.GONE) {
                    alternateHolder.cardRoot.findViewById(R.id.transparent_view).setVisibility(View.GONE);
                } else {
                    alternateHolder.cardRoot.findViewById(R.id.transparent_view).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // The view types match getItemViewType: 101 inflates a route card and 102 an alternative
        // card. Any other value returns null, which getItemViewType never produces.
        if (viewType == 101) {
            final View view =
                    LayoutInflater.from(context)
                            .inflate(R.layout.route_summary_item, parent, false);
            return new RouteViewHolder(view);

        } else if (viewType == 102) {
            final View view =
                    LayoutInflater.from(context)
                            .inflate(R.layout.route_alternative_item, parent, false);
            return new AlternativeViewHolder(view);
        } else {
            return null;
        }
    }

    /**
     * Caches one route card's child views so binding avoids repeated lookups.
     */
    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout cardRoot;
        public final RelativeLayout colouredBorder;
        public final TextView titleText;
        public final TextView durationText;
        public final LinearLayout lineIcons;
        public final TextView costText;
        public final TextView fastestBadge;
        public final TextView cheapestBadge;
        public final TextView unavailableText;
        public final ImageView offlineCloud;
        /**
         * Set after the first live-route animation so this holder does not slide in again when
         * reused.
         */
        public Boolean animated = false;

        public RouteViewHolder(final View view) {
            super(view);
            CardView cardView = view.findViewById(R.id.route_summary_card_view);
            colouredBorder = view.findViewById(R.id.route_summary_coloured_border);
            titleText = view.findViewById(R.id.route_title);
            durationText = view.findViewById(R.id.route_duration);
            unavailableText = view.findViewById(R.id.route_unavailable_text);
            lineIcons = view.findViewById(R.id.line_icons);
            costText = view.findViewById(R.id.route_cost);
            fastestBadge = view.findViewById(R.id.route_fastest);
            cheapestBadge = view.findViewById(R.id.route_cheapest);
            offlineCloud = view.findViewById(R.id.route_summary_offline_cloud);
            // The inflated root must be a RelativeLayout, or this cast throws ClassCastException.
            this.cardRoot = (RelativeLayout) view;
        }
    }

    public static class AlternativeViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout cardRoot;
        public final RelativeLayout colouredBorder;
        public final TextView modeText;
        public final TextView descriptionText;
        public final TextView durationText;
        public final TextView costText;
        public final TextView cheapestBadge;
        public final TextView primaryAppBadge;
        public final TextView secondaryAppBadge;
        public final ImageView imageView;

        public AlternativeViewHolder(final View view) {
            super(view);
            CardView cardView = view.findViewById(R.id.route_summary_card_view);
            colouredBorder = view.findViewById(R.id.route_summary_coloured_border);
            modeText = view.findViewById(R.id.alternate_mode);
            descriptionText = view.findViewById(R.id.alternate_desc);
            imageView = view.findViewById(R.id.alternate_image);
            durationText = view.findViewById(R.id.alternate_duration);
            costText = view.findViewById(R.id.alternate_cost);
            cheapestBadge = view.findViewById(R.id.alternate_cheapest);
            primaryAppBadge = view.findViewById(R.id.alternate_primary_app_badge);
            secondaryAppBadge = view.findViewById(R.id.alternate_secondary_app_badge);
            // Same root requirement as the route holder: the alternative layout's root is cast to
            // RelativeLayout.
            this.cardRoot = (RelativeLayout) view;
        }
    }

    /**
     * Receives list counts after each rebuild, including the online count passed as startPosition,
     * to build section headers.
     */
    public interface RouteCountsListener {
        void buildHeaders(int startPosition, boolean liveAvailable, int livePlanResults, boolean multiModalAvailable, int multiModalPlanResults, boolean alternativesAvailable, int otherRouteResults);
    }

    /**
     * Declares no methods; the adapter casts it to RoutePlannerSelectFragment to reach its results
     * and navigation.
     */
    public interface RouteSelectionListener {}

}
