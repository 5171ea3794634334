/*
 * Builds server request URLs by joining a base address, picked by the switchable urlType setting,
 * with an endpoint and optional encoded args.
 */
package uk.co.teldera.isubway.utils;

import android.net.Uri;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;

public class BaseUrlHelper {

    public enum BaseUrlType {
        DEVELOPMENT,
        STAGING,
        PRODUCTION
    }

    public static BaseUrlType urlType = BaseUrlType.PRODUCTION;

    // The server's base URL (a setting) + endpoint, with args ("key:value;key:value") as the query
    public static String buildUrl(String endpoint, String args) {
        // Indexed by ordinal, so this order must follow the enum's: STAGING, ordinal 1, picks
        // mapway_url_staging, and a new enum value needs an entry here.
        int[] baseUrls = {R.string.mapway_url_development, R.string.mapway_url_staging, R.string.mapway_url_production};
        String url = SubwayApplication.getAppContext().getString(baseUrls[urlType.ordinal()]) + endpoint;
        if (args != null) {
            url += "?args=" + Uri.encode(args);
        }
        return url;
    }
}
