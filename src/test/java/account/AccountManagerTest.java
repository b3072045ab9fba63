package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ils.IlsProvider;
import app.init.PrefsStore;
import callbacks.AccountFeesCallback;
import callbacks.HoldCallback;
import callbacks.HoldCancelCallback;
import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;
import callbacks.ReadingHistoryCallback;
import callbacks.RenewCallback;
import host.AppDriver;
import jobs.SirsiSteps;
import stubs.SirsiStub;

/**
 * The Sirsi session timeout: whichever patron request the back end answers with its sessionTimedOut fault, the
 * session is dropped (the saved login stays) and the caller hears onSessionTimeout, not an error.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Holds one entry per callback across all Calls instances, so the final check sees all seven
     * requests together.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void resetStandIn() {
        // Keeps state from an earlier test, such as expired sessions, out of this one.
        SirsiStub.reset();
    }

    @After
    public void logOut() {
        // Ends the login here so the next test does not start signed in.
        AccountSession.signOut();
    }

    @Test
    public void everyPatronRequestReportsTheSessionTimeout() {
        AppDriver app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, SirsiSteps.ADA, "1234");
        // Comes after the login so the login itself succeeds and only the later requests meet the
        // sessionTimedOut fault.
        SirsiStub.expireSessions();

        AccountManager.fetchItemsOutList(new Calls());
        AccountManager.fetchItemsHeld(new Calls());
        AccountManager.fetchAccountFees(new Calls());
        AccountManager.fetchReadingHistory(new Calls());
        AccountManager.renewItem(new Calls(), "310010351");
        AccountManager.cancelHold(new Calls(), "5001");
        AccountManager.holdItem(new Calls(), "1032", "MAIN");
        app.settle();

        // An exact match, so a missing callback, an extra one, or any success or error entry in
        // place of a timeout fails the test.
        assertEquals(Collections.nCopies(7, "timeout"), heard);
        assertNull(IlsProvider.getSession());
        assertFalse(AccountSession.isLoggedIn());
        // The saved PIN from the login above survives the timeout.
        assertEquals("1234", PrefsStore.getPassword());
    }

    /** Answers every account callback by noting which method was called. */
    private class Calls implements ItemsOutCallback, ItemsHeldCallback, AccountFeesCallback, ReadingHistoryCallback,
            RenewCallback, HoldCancelCallback, HoldCallback {
        @Override public void onSessionTimeout() { heard.add("timeout"); }
        @Override public void onItemsOut(ArrayList<Object> items, int a, int b, int c) { heard.add("itemsOut"); }
        /**
         * Error callbacks record the fault text itself, so a failure shows which fault came back
         * instead of a timeout.
         */
        @Override public void onItemsOutError(String fault) { heard.add(fault); }
        @Override public void onItemsHeld(ArrayList<Object> items, int a, int b, int c) { heard.add("holds"); }
        @Override public void onItemsHeldError(String fault) { heard.add(fault); }
        @Override public void onAccountFees(ArrayList<Object> fees, int a, int b, int c) { heard.add("fees"); }
        @Override public void onAccountFeesError(String fault) { heard.add(fault); }
        @Override public void onReadingHistory(ArrayList<Object> items, int a, int b, int c) { heard.add("history"); }
        @Override public void onReadingHistoryError(String fault) { heard.add(fault); }
        @Override public void onRenewSuccess(String dueDate) { heard.add("renewed"); }
        @Override public void onRenewError(String fault) { heard.add(fault); }
        @Override public void onHoldCancelSuccess(String fault) { heard.add("cancelled"); }
        @Override public void onHoldCancelError(String fault) { heard.add(fault); }
        @Override public void onHoldEmpty(String fault) { heard.add("placed"); }
        @Override public void onHoldError(String fault) { heard.add(fault); }
        @Override public void onHoldSuccess() { heard.add("placed"); }
    }
}
