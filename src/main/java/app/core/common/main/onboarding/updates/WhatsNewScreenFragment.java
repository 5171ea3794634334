/*
 * Inflates the page layout and fills it from the arguments. The text comes from
 * "whatsNewScreenText"; the image is decoded from the asset "onboarding/" plus
 * "whatsNewScreenImage".
 */
package app.core.common.main.onboarding.updates;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import uk.co.teldera.barcelonametro.R;

/** One "what's new" page: its text and its image from the onboarding assets. */
public class WhatsNewScreenFragment extends OnboardingScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whoever creates the fragment must supply an arguments bundle; without one, the text line
        // throws before the try is reached.
        View rootView = inflater.inflate(R.layout.onboarding_whats_new_screen, container, false);
        ((TextView) rootView.findViewById(R.id.whats_new_text)).setText(getArguments().getString("whatsNewScreenText"));
        // try-with-resources closes the asset stream; a missing or undecodable image is only
        // logged, and the page still shows its text.
        try (InputStream in = getActivity().getAssets().open("onboarding/" + getArguments().getString("whatsNewScreenImage"))) {
            ((ImageView) rootView.findViewById(R.id.whats_new_image)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
