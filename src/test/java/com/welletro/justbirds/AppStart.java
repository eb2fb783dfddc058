/*
 * Starts the app the way the launcher does, then prints a text snapshot of the main screen. The
 * snapshot covers the action bar title and subtitle, which drawer page the flipper shows and every
 * non-empty text inside it, and one line per row of the bird grid. Nothing is asserted; the output
 * goes to standard out.
 */
package com.welletro.justbirds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welletro.justbirds.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the app and prints what the main screen holds. */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        MainActivity main = launch().get();
        StringBuilder out = new StringBuilder("\n=== ").append(main.getClass().getSimpleName()).append(" ===\n");
        out.append("title: ").append(main.getActionBar().getTitle())
                .append(" | subtitle: ").append(main.getActionBar().getSubtitle()).append('\n');
        ViewFlipper flipper = main.findViewById(R.id.flipper);
        // Child 0 of the flipper is reported as the sign-in page, and any other child as the
        // leaderboard.
        out.append("drawer page: ").append(flipper.getDisplayedChild() == 0 ? "sign-in" : "leaderboard").append('\n');
        describe(flipper.getCurrentView(), "  ", out);
        GridView grid = main.findViewById(R.id.grid);
        out.append("bird grid: ").append(grid.getCount()).append(" birds\n");
        for (int i = 0; i < grid.getCount(); i++) {
            // The grid's items are cursor rows, so each cast gives the cursor moved to that
            // position; column 11 is the bird's name, as CatalogueTest.column also uses it.
            android.database.Cursor c = (android.database.Cursor) grid.getItemAtPosition(i);
            out.append("  ").append(c.getString(11)).append(" (").append(c.getString(4)).append(")\n");
        }
        System.out.println(out);
    }

    /**
     * Walks the view tree depth first and prints every TextView that has text. The same indent is
     * passed to every level, so the output stays flat.
     */
    private static void describe(View v, String indent, StringBuilder out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), indent, out);
            }
        }
    }
}
