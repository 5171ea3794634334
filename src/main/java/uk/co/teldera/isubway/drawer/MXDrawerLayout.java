/*
 * Builds a navigation drawer from an XML menu resource and redraws its rows whenever the selection
 * or the user session changes. loadMenu parses the resource into menuItems and marks a default
 * selection. After that, every selection change and session callback runs rebuildMenu, which
 * clears the main container and inflates one row for each item that passes the billing and
 * travel-guide filters. Selection is held in each item's selected flag together with
 * selectionCleared, and each row passes its menuItems position to DrawerItemClickListener. A
 * promotional section, with its logo and divider, is shown only while mapwayItems holds entries.
 */
package uk.co.teldera.isubway.drawer;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

import app.config.AppPreferences;
import app.data.UserSession;
import app.navigation.DrawerEventListener;
import app.navigation.DrawerItem;
import app.navigation.DrawerItemClickListener;
import app.navigation.DrawerLinkItem;
import app.navigation.SpecialDrawerItem;
import app.navigation.TintedImageListener;
import app.network.servertest.AppLog;

import org.json.JSONObject;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.utils.Utils;

public class MXDrawerLayout extends LinearLayout implements UserSession.SessionListener {
    /**
     * loadMenu has a parameter with the same name that shadows this constant, so the argument
     * passed to loadMenu is used there instead.
     */
    public static final int defaultSelection = 0;

    public DrawerEventListener onDrawerItemClickListener;
    /**
     * Stays null until loadMenu runs, and rebuildMenu and both selection setters iterate it, so
     * loadMenu must be called before any of them.
     */
    public ArrayList<SpecialDrawerItem> menuItems;
    /**
     * When true, every row is drawn unselected whatever the item flags say; either selection
     * setter sets it back to false.
     */
    public boolean selectionCleared = false;
    /**
     * Only the size of this list is read here, in updateMapwayVisibility, so an empty list hides
     * the promotional section.
     */
    public final ArrayList<DrawerLinkItem> mapwayItems = new ArrayList<>();
    public LinearLayout mainMenuContainer;
    public View mapwayDivider;
    public ImageView mapwayLogo;
    public LinearLayout mapwayMenuContainer;

    public MXDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation is skipped in the layout preview, so the view fields stay null there.
        if (!isInEditMode()) {

            // The inflated children are attached directly to this layout, so the findViewById
            // calls below search its own hierarchy.
            LayoutInflater.from(getContext()).inflate(R.layout.mxdrawer_menu, this, true);
            mainMenuContainer = findViewById(R.id.menu_drawer_main);
            mapwayDivider = findViewById(R.id.drawer_divider_mapway_apps_seciton);
            mapwayLogo = findViewById(R.id.mapway_drawer_logo);
            mapwayMenuContainer = findViewById(R.id.menu_drawer_mapway);
            // mapwayItems is still empty here, so this call hides the promotional container, logo
            // and divider.
            updateMapwayVisibility();

            // Shows the image header and hides the account widgets before any menu has been
            // loaded.
            resetAccountPane();

            AppLog.info("MXDrawerLayout", "showPromotionalSideMenu");
            // Clearing the list and the container before the second visibility update leaves the
            // section hidden.
            mapwayItems.clear();
            mapwayMenuContainer.removeAllViews();

            updateMapwayVisibility();
        }
    }

    /**
     * Selects by position in menuItems rather than by item id, and redraws through
     * setSelectedItemIndex.
     */
    public static void selectItemAt(MXDrawerLayout layout, int index) {
        layout.setSelectedItemIndex(index);
    }

    private void getTravelGuidesTagData() {
        rebuildMenu();
    }

    private void getUnlockFeaturesTagData() {
        rebuildMenu();
    }

    /**
     * Marks only the item at the given position and clears the flag on all the others, so an index
     * outside 0..size-1 leaves every item unselected. For example, index 2 in a five-item list
     * selects the third item.
     */
    private void setSelectedItemIndex(int index) {
        for (int i = 0; i < menuItems.size(); i++) {
            DrawerItem e = menuItems.get(i);
            if (i == index) {
                selectionCleared = false;
                e.selected = true;
            } else {
                e.selected = false;
            }
        }
        rebuildMenu();
    }

    /**
     * Discards every row and inflates them again from menuItems, so repeated calls produce the
     * same rows; loadMenu triggers it several times in a row.
     */
    public void rebuildMenu() {
        resetAccountPane();

        //The menu container is only available once the layout has been inflated
        if (mainMenuContainer != null) {
            mainMenuContainer.removeAllViews();
            // For example, once billing is ready and remove_ads is owned, the billing row is
            // dropped, but while billing is still initialising that row stays visible. The travel
            // guides row needs both config strings to be non-null and non-empty.
            for (int i = 0; i < menuItems.size(); i++) {

                //Skip the billing item when one of the listed products is owned, and the travel guides item when no guide is configured
                if ((!menuItems.get(i).title.equals(getContext().getString(R.string.menu_in_app_billing))
                        || BillingHandler.getInstance().initialisationState != BillingHandler.InitialisationState.STATE_READY
                        || (!BillingHandler.getInstance().isPurchased("discount_lifetime_saver") && !BillingHandler.getInstance().isPurchased("lifetime_saver")
                        && !BillingHandler.getInstance().isPurchased("tube_exits") && !BillingHandler.getInstance().isPurchased("first_last")
                        && !BillingHandler.getInstance().isPurchased("remove_ads") && !BillingHandler.getInstance().isPurchased("lifetime_subscription")))
                        && (!menuItems.get(i).title.equals(getContext().getString(R.string.menu_travel_guides))
                        || (AppPreferences.getInstance().config.getString("travel_guide_title") != null
                        && AppPreferences.getInstance().config.getString("travel_guide_title").length() != 0
                        && AppPreferences.getInstance().config.getString("travel_guide_icon") != null
                        && AppPreferences.getInstance().config.getString("travel_guide_icon").length() != 0))) {
                    // Each row is inflated without a parent and attached by addView at the end of
                    // the loop.
                    DrawerItem menuItem = menuItems.get(i);
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, null, false);
                    TextView itemTitle = itemView.findViewById(R.id.title);
                    ImageView itemIcon = itemView.findViewById(R.id.icon);
                    ImageView accessoryIcon = itemView.findViewById(R.id.right_image);

                    if (menuItem != null) {
                        // selectionCleared overrides the item's flag, so a cleared selection draws
                        // every row in its unselected colours.
                        boolean selected = !selectionCleared && menuItem.selected;
                        // The billing row never shows its XML title: it reads manage_sub when
                        // hasPurchases is true and upgrade_now otherwise. The travel guides row
                        // takes its text from config.
                        if (menuItem.title.equals(getContext().getString(R.string.menu_in_app_billing))) {
                            if (BillingHandler.getInstance().hasPurchases()) {
                                itemTitle.setText(getContext().getString(R.string.manage_sub));
                            } else {
                                itemTitle.setText(getContext().getString(R.string.upgrade_now));
                            }
                        } else if (menuItem.title.equals(getContext().getString(R.string.menu_travel_guides))) {
                            itemTitle.setText(AppPreferences.getInstance().config.getString("travel_guide_title"));
                        } else {
                            itemTitle.setText(menuItem.title);
                        }

                        Context context = getContext();
                        // These are colour resource ids, and ContextCompat.getColor resolves them
                        // to colour values.
                        int textColor = R.color.black;
                        if (selected) {
                            textColor = R.color.accent_colour;
                        }
                        itemTitle.setTextColor(ContextCompat.getColor(context, textColor));

                        String travelGuideIcon = AppPreferences.getInstance().config.getString("travel_guide_icon");
                        // A remote icon is used only for the travel guides row, and only when the
                        // config value starts with http and has at least five characters. Every
                        // other row gets its bundled icon, tinted according to selection.
                        if (travelGuideIcon != null && travelGuideIcon.length() >= 5 && travelGuideIcon.startsWith("http") && menuItem.title.equals(getContext().getString(R.string.menu_travel_guides))) {
                            itemIcon.setVisibility(VISIBLE);
                            String iconUrl = AppPreferences.getInstance().config.getString("travel_guide_icon");
                            try {
                                RequestManager requestManager = Glide.with(getContext());
                                RequestBuilder<Drawable> rbd = requestManager.load(iconUrl);
                                // Glide loads asynchronously, so the image arrives after the row
                                // has been added. The listener attached to the request carries
                                // this row's selection state and its icon view.
                                TintedImageListener imageListener = new TintedImageListener(this, selected, itemIcon);
                                rbd.listener(imageListener);
                                rbd.into(itemIcon);
                            } catch (Exception e) {
                                AppLog.error("MXDrawerLayout", "Exception loading glide image - probably activity destroyed");
                                e.printStackTrace();
                            }
                        } else {
                            itemIcon.setImageDrawable(Utils.getTintedDrawable(menuItem.iconResId, getIconColor(selected)));
                        }

                        String accessoryIconUrl = new JSONObject().optString("accessoryIconURL");
                        // The accessory image is shown only for a value that starts with http and
                        // has at least five characters; anything else hides it.
                        if (accessoryIconUrl != null && accessoryIconUrl.length() >= 5 && accessoryIconUrl.startsWith("http")) {
                            accessoryIcon.setVisibility(VISIBLE);
                            try {
                                RequestManager requestManager = Glide.with(getContext());
                                RequestBuilder<Drawable> rbd = requestManager.load(new JSONObject().optString("accessoryIconURL"));
                                rbd.into(accessoryIcon);
                            } catch (Exception e) {
                                AppLog.error("MXDrawerLayout", "Exception loading glide image - probably activity destroyed");
                                e.printStackTrace();
                            }
                        } else {
                            accessoryIcon.setVisibility(GONE);
                        }

                        // Passes i, the position in menuItems rather than among visible rows.
                        // Hidden items still advance i, so this value lines up with
                        // setSelectedItemIndex.
                        itemView.setOnClickListener(new DrawerItemClickListener(this, i));
                    }

                    // A null item still adds an empty inflated row.
                    mainMenuContainer.addView(itemView);
                }
            }
        }
    }

    /**
     * Runs at construction and on every rebuild, so the image pane is shown again and the account
     * widgets are hidden each time. It relies on the inflated layout being present.
     */
    public final void resetAccountPane() {
        findViewById(R.id.drawer_image_pane).setVisibility(View.VISIBLE);
        findViewById(R.id.user_account_container).setVisibility(View.GONE);
        findViewById(R.id.user_account_button).setVisibility(View.GONE);
        findViewById(R.id.drawer_divider_user).setVisibility(View.GONE);
    }

    /**
     * Replaces menuItems with the items parsed from a compiled XML menu. The defaultSelection
     * argument is an item id, not a position, because it is passed to setSelectedMenuItem. An
     * exception ends parsing and keeps the items added so far.
     */
    public void loadMenu(int menuResource, int defaultSelection) {
        menuItems = new ArrayList<>();
        try {
            XmlResourceParser parser = getResources().getXml(menuResource);
            // Moves past the start-document event before the loop reads the current event type.
            parser.next();

            for (int eventType = parser.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlResourceParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("item")) {
                        // Compiled resource XML stores references as '@' followed by a decimal
                        // resource id, so stripping '@' and parsing the rest gives the id; a
                        // literal title is kept as written.
                        String title = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
                        String icon = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");

                        SpecialDrawerItem menuItem = new SpecialDrawerItem();
                        String id = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
                        // A missing id or icon attribute throws at this point, and the catch below
                        // ends parsing.
                        menuItem.id = Integer.valueOf(id.replace("@", ""));
                        if (title.startsWith("@")) {
                            int resId = Integer.valueOf(title.replace("@", "")).intValue();
                            title = getResources().getString(resId);
                        }
                        menuItem.title = title;
                        menuItem.iconResId = Integer.valueOf(icon.replace("@", ""));

                        String enabled = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "enabled");
                        if (enabled == null) {
                            enabled = "true";
                        }

                        Boolean.valueOf(enabled).booleanValue();

                        menuItems.add(menuItem);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Selection runs only when at least one item was parsed, and it redraws the menu itself.
        if (menuItems != null && menuItems.size() > 0) {
            setSelectedMenuItem(defaultSelection);
        }

        // Each of these two calls redraws the menu, and the rebuildMenu call after them redraws it
        // again.
        getUnlockFeaturesTagData();
        getTravelGuidesTagData();

        rebuildMenu();
    }

    /**
     * The three views always change together, and all of them must have been found in the
     * constructor.
     */
    public final void updateMapwayVisibility() {
        if (mapwayItems.size() <= 0) {
            mapwayMenuContainer.setVisibility(View.GONE);
            mapwayLogo.setVisibility(View.GONE);
            mapwayDivider.setVisibility(View.GONE);
        } else {
            mapwayMenuContainer.setVisibility(View.VISIBLE);
            mapwayLogo.setVisibility(View.VISIBLE);
            mapwayDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setOnDrawerItemClickListener(DrawerEventListener onOnDrawerItemClickListener) {
        this.onDrawerItemClickListener = onOnDrawerItemClickListener;
    }

    /**
     * Selects by item id, so every item with a matching id is marked (duplicate ids all show as
     * selected), and an unknown id leaves none selected.
     */
    public void setSelectedMenuItem(int menuItemId) {
        for (DrawerItem item : menuItems) {
            if (item.id == menuItemId) {
                selectionCleared = false;
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
        rebuildMenu();
    }

    /**
     * Any session change redraws the menu, which also resets the account pane.
     */
    @Override
    public void onSessionChanged() {
        rebuildMenu();
    }

    /**
     * Returns a colour resource id, not a resolved colour value.
     */
    public final int getIconColor(boolean active) {
        return active ? R.color.accent_colour : R.color.drawer_icon_unselected;
    }
}
