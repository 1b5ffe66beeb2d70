/*
 * Robolectric tests of the tutorial against the stub server that VelveniaTestCase starts.
 * TutorialActivity downloads the guide slides on network threads, shows them in a ViewPager with a
 * dot indicator and finishes on skip. A slide whose images fail is left out, and MainActivity's
 * home-tab button opens the tutorial. The counts come from the guide in printers.json, and
 * StubServer.missingGuideSlide is static state shared by every test in the JVM.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import velvenia.stubs.server.StubServer;

public class TutorialTest extends VelveniaTestCase {
    @Test
    public void tutorialShowsGuideSlidesAndSkipClosesIt() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        // The adapter alone is not enough: a positive child count means a page has been laid out,
        // so getChildAt(0) below is not null.
        waitFor("slides", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // printers.json's guide has three slides
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.tutorialFragmentImageView)).getDrawable());
        assertEquals(View.GONE, tutorial.findViewById(R.id.tutorial_progress_bar).getVisibility());
        // The indicator sizes itself to one dot per page: 3 dots and 2 gaps of 8dp.
        View indicator = tutorial.findViewById(R.id.tutorial_page_indicator);
        // Passing the bare UNSPECIFIED constant gives size 0 in that mode, so resolveSize returns
        // the indicator's own width.
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 3 dots and 2 gaps of 8dp make 40dp; at density 1.0 that is 40 px.
        assertEquals(Math.round(40 * tutorial.getResources().getDisplayMetrics().density), indicator.getMeasuredWidth());

        tutorial.findViewById(R.id.tutorial_skip_intro_button).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void slidesThatDownloadedAreShownWhenOneFails() {
        // Slide 2 of 3 now answers 404; the finally block resets it so later tests see every
        // slide.
        StubServer.missingGuideSlide = 2;
        try {
            TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
            ViewPager pager = tutorial.findViewById(R.id.pager);
            waitFor("slides", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
            // Three slides minus the one that failed to download.
            assertEquals(2, pager.getAdapter().getCount());
        } finally {
            StubServer.missingGuideSlide = 0;
        }
    }

    @Test
    public void homeTabButtonStartsTutorial() {
        // Not the first start, so MainActivity opens no tutorial by itself.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_previously_started), true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting MainActivity queues other activities first, so the queue is emptied here and
        // the next intent read is the one the click starts.
        while (nextStartedActivity() != null) {
            // the map tab's permission request
        }
        main.findViewById(R.id.brief_tutorial_button_show_me_how).performClick();
        assertEquals(TutorialActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
