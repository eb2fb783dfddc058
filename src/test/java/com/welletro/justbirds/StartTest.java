/*
 * Robolectric tests start DelegateActivity under chosen default locales and check its first-run
 * work: saving the preferred and bird language, recording the version code, then starting
 * MainActivity and finishing. The JVM default locale is changed for each start and restored after
 * every test. A second start in the same test finds the first-time flag already cleared, and a
 * start that is not the task root does none of this work.
 */
package com.welletro.justbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanbebex.utils.misc.GlobalUtils;
import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.activity.DelegateActivity;
import com.welletro.justbirds.ui.activity.MainActivity;
import com.welletro.justbirds.utils.PrefsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;
/** The launcher activity: first-run work, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {
    /**
     * Taken at construction, before any test changes the default, so restoreLocale can put it
     * back.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private static DelegateActivity start(Locale locale) {
        Locale.setDefault(locale);
        return Robolectric.buildActivity(DelegateActivity.class).setup().get();
    }

    @Test
    public void firstRunSavesLanguageAndVersionThenOpensMain() {
        StateManager state = wiring().state;
        assertTrue(GlobalUtils.isFirstTime());

        DelegateActivity delegate = start(new Locale("ro", "RO"));
        // The first-run work clears the first-time flag.
        assertFalse(GlobalUtils.isFirstTime());
        assertEquals("ro", PrefsUtils.getSetting("preferred_language", null));
        assertEquals("ro", state.getBirdLanguage());
        assertEquals(20, GlobalUtils.getPreviousVersionCode()); // the manifest's versionCode
        Intent next = shadowOf(delegate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(delegate.isFinishing());

        // A second launch skips the first-run work: the device language changed, the saved one stays.
        DelegateActivity again = start(Locale.GERMANY);
        assertEquals("ro", PrefsUtils.getSetting("preferred_language", null));
        assertEquals("ro", state.getBirdLanguage());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void firstRunKeepsFiveLanguagesElseEnglish() {
        String[][] cases = {{"ro", "ro"}, {"de", "de"}, {"fr", "fr"}, {"da", "da"}, {"sv", "sv"}, {"it", "en"}};
        for (String[] c : cases) {
            // Resetting the first-time flag makes every case redo the first-run language pick.
            // Only the five listed languages are kept, so Italian falls back to English.
            GlobalUtils.saveFirstTime(true);
            start(new Locale(c[0]));
            assertEquals(c[0], c[1], PrefsUtils.getSetting("preferred_language", null));
        }
    }

    @Test
    public void relaunchOverAnExistingTaskOnlyCloses() {
        ActivityController<DelegateActivity> controller = Robolectric.buildActivity(DelegateActivity.class);
        // Marking the activity as not the task root before setup makes it only finish, with no
        // first-run flag or version code written.
        shadowOf(controller.get()).setIsTaskRoot(false);
        DelegateActivity delegate = controller.setup().get();
        assertTrue(delegate.isFinishing());
        assertNull(shadowOf(delegate).getNextStartedActivity());
        assertTrue(GlobalUtils.isFirstTime());
        assertEquals(0, GlobalUtils.getPreviousVersionCode());
    }
}
