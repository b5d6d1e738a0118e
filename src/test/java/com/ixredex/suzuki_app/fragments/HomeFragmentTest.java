/*
 * Robolectric tests of the home screen and of the feed screen opened by a push. The first test
 * waits for the feed texts to load and then checks the bike card, the hidden banner and the items
 * of all four feeds. It then taps the first news item and checks that it opens its link in a
 * viewer. The second test starts MainActivity with a "new_youtube_video" push and checks that it
 * lands on FeedFragment with all four feed titles.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeFragmentTest {

    @Test
    public void homeShowsBikeCardAndFourFeedsAndOpensALink() {
        MainActivity main = LoggedIn.main();
        View home = main.currentFragment.getView();
        // The feeds load without blocking, so the test waits until a known item's text appears.
        Screens.waitFor(() -> Screens.texts(home).contains("V-Strom 650 auf Alpentour"));

        List<String> texts = Screens.texts(home);
        // The second text on the home screen is "MaxM".
        assertEquals("MaxM", texts.get(1));
        // The promotion banner's window (2017) is over.
        View banner = ((ViewGroup) home).getChildAt(1);
        assertTrue(banner instanceof EventBannerHomeView);
        assertEquals(View.GONE, banner.getVisibility());
        for (String shown : new String[]{"News", "Sat, 15.03.2025", "Saisonstart 2025", "Termine", "10.05.2030 - 11.05.2030",
                "Motorradtreff an der Elbe", "Facebook", "Schönes Wochenende! Wohin geht eure nächste Tour?", "YouTube"})
            assertTrue(shown, texts.contains(shown));
        // An event without a start date is left out.
        assertFalse(texts.contains("Termine 2031 folgen"));

        // The first child of the feed container holds the news list.
        RecyclerView news = (RecyclerView) ((ViewGroup) home.findViewById(R.id.fragment_home_feed)).getChildAt(0).findViewById(R.id.feed);
        View first = news.getChildAt(0);
        ImageView image = first.findViewById(R.id.feeditem_image);
        // The item is tapped only once its image has loaded.
        Screens.waitFor(() -> image.getDrawable() != null);
        first.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // A tap starts an ACTION_VIEW intent with the item's link.
        assertEquals("https://news.example/2025/haendler-bayern", opened.getDataString());
    }

    @Test
    public void newsPushOpensFeedScreenWithAllFourFeeds() {
        // The intent carries the logged-in user under "AuthUser" and the push type, and is aimed
        // at MainActivity before the activity is built.
        Intent intent = new Intent().putExtra("AuthUser", LoggedIn.login()).putExtra("type", "new_youtube_video");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertTrue(main.currentFragment instanceof FeedFragment);
        View feeds = main.currentFragment.getView();
        // The feed screen is ready once a YouTube item's title shows.
        Screens.waitFor(() -> Screens.texts(feeds).contains("GSX-S1000 – Erste Fahrt"));
        assertTrue(Screens.texts(feeds).containsAll(List.of("News", "Termine", "Facebook", "YouTube")));
    }
}
