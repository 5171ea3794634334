/*
 * Rebuilds the promoted-apps list of a MoreAppsFragment from shared config and renders it. The
 * config value apps_promotion_menu holds comma-separated keys, and each key's preference value is
 * parsed as a JSON object. Each parsed object becomes a DrawerLinkItem in fragment.apps. If the
 * fragment is attached, one inflated row per item then goes into fragment.linkList, with a click
 * listener that carries the item's index. The list is visible only when at least one item exists.
 */
package app.ui.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.servertest.AppLog;
import app.navigation.DrawerLinkItem;
import app.config.AppPreferences;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

public class PromoMenuUpdater implements Runnable {
    /**
     * The fragment whose apps list and linkList this runnable replaces.
     */
    public final MoreAppsFragment fragment;

    public PromoMenuUpdater(MoreAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppLog.debug("MapwayAppsFragment", "showPromotionalSideMenu whenReady");

        // Get a list of promotions from shared config
        ArrayList<JSONObject> promos = new ArrayList<>();

        String promoList = AppPreferences.getInstance().config.getString("apps_promotion_menu");

        if (promoList != null && promoList.length() > 0) {
            // Keys are not trimmed, so a value of a, b looks up a and a key with a leading space.
            String[] promoKeys = promoList.split(",");

            for (String key : promoKeys) {
                String promoString = AppPreferences.getInstance().getString(key);
                // Empty or missing values are skipped silently, and bad JSON is logged and
                // skipped, so one broken entry does not drop the rest.
                if (promoString != null && promoString.length() > 0) {
                    AppLog.debug("MapwayAppsFragment", "Promo item [" + key + "] = " + promoString);
                    try {
                        promos.add(new JSONObject(promoString));
                    } catch (JSONException e) {
                        AppLog.debug("MapwayAppsFragment", "Promo Item for key " + key + "cannot be converted to JSON");
                        e.printStackTrace();
                    }
                }
            }
        }

        // Cleared even when the fragment is detached, so apps reflects the latest config whether
        // or not rows get drawn.
        fragment.apps.clear();
        for (JSONObject promo : promos) {
            DrawerLinkItem linkItem = new DrawerLinkItem();
            linkItem.title = promo.optString("title");
            // packageName is kept as the link url and is also what the installed-app check tests.
            linkItem.url = promo.optString("packageName");
            String subtitle = promo.optString("subtitle");

            // The subtitle becomes the label only for apps not installed; an installed app's label
            // keeps the item's default.
            if (!Utils.isAppInstalled(linkItem.url)) {
                linkItem.label = subtitle;
            }

            linkItem.iconUrl = promo.optString("iconURL");

            fragment.apps.add(linkItem);
        }

        // Rows are built only while attached, because inflation and colours need the context and
        // activity; the visibility set below runs either way.
        if (fragment.getActivity() != null && fragment.getContext() != null) {
            // Clearing first keeps rows from piling up when this runnable runs again.
            fragment.linkList.removeAllViews();

            for (int i = 0; i < fragment.apps.size(); i++) {
                final LinearLayout list = fragment.linkList;
                final DrawerLinkItem link = fragment.apps.get(i);

                LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
                // Inflated with no parent, so layout params from the row's root element are not
                // applied and addView gives it linkList's defaults.
                View item = inflater.inflate(R.layout.mapway_drawer_item, null, false);
                TextView title = item.findViewById(R.id.mapway_title);
                ImageView icon = item.findViewById(R.id.mapway_icon);
                TextView subtitle = item.findViewById(R.id.mapway_subtitle);

                if (link != null) {
                    title.setText(link.title);

                    subtitle.setText(link.label);

                    if (fragment.getActivity() != null) {
                        title.setTextColor(fragment.getActivity().getColor(R.color.text_on_background_colour));
                        subtitle.setTextColor(fragment.getActivity().getColor(R.color.text_on_background_colour));
                    }

                    if (link.iconUrl != null && link.iconUrl.length() > 0) {
                        // Glide shows the placeholder until the icon loads; an item with no icon
                        // URL gets its icon hidden instead.
                        final RequestOptions options = new RequestOptions().placeholder(R.drawable.promo_placeholder);
                        Glide.with(fragment.getActivity()).load(link.iconUrl).apply(options).into(icon);

                    } else {
                        icon.setVisibility(View.GONE);
                    }

                    // The index i matches the item's position in fragment.apps, which is what the
                    // listener receives.
                    item.setOnClickListener(new PromoItemClickListener(fragment, i));
                }

                list.addView(item);
            }
        }

        if (fragment.apps.size() > 0) {
            fragment.linkList.setVisibility(View.VISIBLE);
        } else {
            fragment.linkList.setVisibility(View.GONE);
        }

        // promos.size() equals the number of items added to apps, since each parsed object adds
        // exactly one.
        AppLog.debug("MapwayAppsFragment", "Promo item count = " + promos.size());

    }
}
