/*
 * The activity is built with only the mx_deeplink extra. The test clicks the root of its inflated
 * layout and reads the started intent from the application's shadow.
 */
package uk.co.teldera.isubway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An in-app message's button opens its link in the app and closes the message. */
@RunWith(RobolectricTestRunner.class)
public class InternalNotificationActivityTest {

    @Test
    public void theButtonOpensTheMessagesLinkAndCloses() {
        Intent intent = new Intent().putExtra("mx_deeplink", "barcelonametro://linestatus/planned");
        InternalNotificationActivity activity = Robolectric.buildActivity(InternalNotificationActivity.class, intent).setup().get();
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent link = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("barcelonametro://linestatus/planned"), link.getData());
        // True right after the click, so the same click handler that starts the link also finishes
        // the activity.
        assertTrue(activity.isFinishing());
    }
}
