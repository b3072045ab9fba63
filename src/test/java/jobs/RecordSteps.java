package jobs;

import java.util.ArrayList;
import java.util.List;

import host.AppDriver;

/**
 * Steps the record-tab tests share: searching the Discovery source and opening a result, and the calls
 * the stand-in server received since a mark.
 */
public final class RecordSteps {

    /**
     * Only static steps; not instantiated.
     */
    private RecordSteps() {
    }

    /** Starts the app with the payload variant, searches Discovery for the term and opens the result with the title. */
    public static AppDriver openRecord(String variant, String term, String title) {
        AppDriver app = AppDriver.start(variant);
        app.drawer("Search");
        search(app, term);
        app.tap(title);
        return app;
    }

    /** Searches the shown search screen for the term. */
    public static void search(AppDriver app, String term) {
        // Discovery is chosen every time, because the spinner may still hold another source.
        app.choose("#provider_spinner", "Discovery");
        app.type("#search_field", term);
        app.submit("#search_field");
    }

    /**
     * A mark is the log's current size; callsSince slices the log from it. The lock is the same
     * one the server's log is read under.
     */
    public static int mark() {
        synchronized (AppDriver.server().log) {
            return AppDriver.server().log.size();
        }
    }

    /** The stand-in server's calls since the mark, "METHOD path?query". */
    public static List<String> callsSince(int mark) {
        synchronized (AppDriver.server().log) {
            // subList is a view of the log. Copying it while holding the lock gives a list that
            // later calls do not change.
            return new ArrayList<>(AppDriver.server().log.subList(mark, AppDriver.server().log.size()));
        }
    }
}
