package jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import host.AppDriver;

/**
 * Steps the Sirsi account tests share: logging in on the login screen, and tapping a button in the list row that
 * shows a title (the list is scrolled to it, as a thumb would).
 */
public final class SirsiSteps {

    /** Ada Reader: 31 items out, 31 holds, 2 fees, 3 history entries (stubs/server/data/sirsi.json). */
    public static final String ADA = "21000000001";
    /** Ben Turner: an item due today, one due tomorrow, a hold ready and one waiting. */
    public static final String BEN = "21000000002";

    private SirsiSteps() {
    }

    /** Opens the login screen from the drawer and logs in. */
    public static void logIn(AppDriver app, String card, String pin) {
        app.drawer("Log In");
        app.type("#user_field", card);
        app.type("#password_field", pin);
        app.tap("#login_submit_button");
    }

    /** Taps the view buttonId in the row of the shown list listId whose texts include rowText. */
    public static void tapInRow(AppDriver app, int listId, String rowText, int buttonId) {
        // Searched from the decor view so that any list in the window can be found, not only one
        // in the content.
        RecyclerView list = findList(app.activity.getWindow().getDecorView(), listId);
        if (list == null) {
            throw new IllegalArgumentException("no list on screen");
        }
        // Checks the rows laid out now, then scrolls one position further. That is at most
        // getItemCount() + 1 passes, so the last scroll is checked too.
        for (int position = 0; position <= list.getAdapter().getItemCount(); position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (hasText(row, rowText)) {
                    // The button must be inside the matched row; otherwise findViewById gives null
                    // and this throws NullPointerException.
                    row.findViewById(buttonId).performClick();
                    // Lets the click's work finish before the caller reads the screen.
                    app.settle();
                    return;
                }
            }
            // Math.min keeps the scroll target at or below the last item.
            list.scrollToPosition(Math.min(position, list.getAdapter().getItemCount() - 1));
            app.settle();
        }
        throw new IllegalArgumentException("no row shows " + rowText);
    }

    private static RecyclerView findList(View view, int id) {
        // Only a shown list matches, so a list with the same id on a hidden tab is skipped. The
        // search is depth-first and the first match wins.
        if (view.getId() == id && view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // The whole text must equal rowText, not just contain it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
