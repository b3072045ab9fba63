package app.init;

import app.config.BranchRef;
import app.ils.IlsProvider;
import util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the selected account information
 */
public class BranchLookup {

    // all branches
    private static List<BranchRef> accounts = new ArrayList<BranchRef>();
    /**
     * Stays null until an account is added or selected.
     */
    private static BranchRef selectedAccount;

    /**
     * Finds an account
     * @param branchId The filter value.
     */
    public static BranchRef findAccount( String branchId ) {
        // Returns the first match, or null if none matches. Every stored branch must have a
        // non-null id.
        for ( BranchRef branch : accounts) {
            if ( branch.getBranchId().equals( branchId ) ) {
                return branch;
            }
        }
        return null;
    }

    /**
     * Returns the account's branchName
     */
    public static String getAccountName(String accountId) {
        for (BranchRef accountItem : accounts) {
            if ( accountItem.getBranchId().equals(accountId) ) {
                return accountItem.getBranchName();
            }
        }
        // An unknown id gives "" rather than null.
        return "";
    }

    /**
     * Returns all accounts
     */
    public static List<BranchRef> getAccounts() {
        // This is the live list: changes made through it affect every lookup.
        return accounts;
    }

    /**
     * returns the selected account
     */
    public static BranchRef getSelectedAccount() {
        if ( selectedAccount != null ) {
            return selectedAccount;
        }

        //find an account
        if ( IlsProvider.getSession() != null && !IlsProvider.getSession().getHomeBranchId().isEmpty() ) {
            restoreAccount( IlsProvider.getSession().getHomeBranchId(), PrefsStore.getUserId() );
            return selectedAccount;
        }

        // This needs at least one account; an empty list throws IndexOutOfBoundsException.
        selectedAccount = accounts.get(0);
        return selectedAccount;
    }

    /**
     * Returns true if the account is the selected one
     * @param branch
     */
    public static boolean isSelected( BranchRef branch ) {
        if ( selectedAccount == null ) {
            return false;
        }
        return branch.getBranchId().equals( selectedAccount.getBranchId() );
    }

    /**
     * True once a pickup branch is chosen: by the patron, from the stored pickup branch, or as the
     * only branch there is.
     */
    public static boolean hasSelectedAccount() {
        return selectedAccount != null;
    }

    /**
     * True if only one account is available.
     */
    public static boolean hasSingleAccount() {
        return accounts.size() == 1;
    }

    /**
     * Selects the account with the given id, falling back to the first account.
     * @param accountId
     */
    private static void selectAccount(String accountId) {
        // There is no break, so with duplicate ids the last match wins.
        for ( BranchRef branch : accounts ) {
            if ( branch.getBranchId().equals( accountId ) ) {
                selectedAccount = branch;
            }
        }
        // The first-account fallback applies only when nothing was selected before. An existing
        // selection survives an unknown id.
        if ( selectedAccount == null ) {
            if ( accounts.size() > 0 ) {
                selectedAccount = accounts.get(0);
            }
        }
    }

    /**
     * Adds an account
     * - the first account is selected.
     * - otherwise the stored pickup branch is selected.
     * @param account
     */
    public static void addAccount(JSONObject account) {
        BranchRef branch = new BranchRef(account);
        accounts.add( branch );

        // The first account is selected automatically. Later additions reselect the stored pickup
        // branch, if there is one.
        if ( accounts.size() == 1 ) {
            // automatic selection
            selectedAccount = accounts.get(0);
        }
        else if ( PrefsStore.getPickupBranchId() != null ) {
            selectAccount( PrefsStore.getPickupBranchId() );
        }
    }

    /**
     * The parameter shadows the field, hence the qualified BranchLookup.accounts. Each load of the
     * configuration replaces the list, and selection runs once after the whole batch.
     */
    public static void addAccounts(JSONArray accounts) {
        // A configuration loaded again (the app reopened in the same process) replaces the branches
        // it had; the selection is taken again from the stored pickup branch.
        BranchLookup.accounts.clear();
        selectedAccount = null;
        for ( int i=0; i < accounts.length(); i++ ) {
            JSONObject jo = JsonUtils.getJsonObject(accounts, i);
            BranchRef branch = new BranchRef( jo );
            BranchLookup.accounts.add( branch );
        }

        if ( BranchLookup.accounts.size() == 1 ) {
            // automatic selection
            selectedAccount = BranchLookup.accounts.get(0);
        }
        else if ( PrefsStore.getPickupBranchId() != null ) {
            selectAccount( PrefsStore.getPickupBranchId() );
        }

    }

    /**
     * Selects the account and stores it as the pickup branch.
     * @param branch
     */
    public static void setSelectedAccount( BranchRef branch ) {
        selectedAccount = branch;
        // Persists the choice, so later additions and restores select the same branch.
        PrefsStore.setPickupBranchId(branch.getBranchId());
    }

    /**
     * Restores the selected account for the given user.
     */
    public static void restoreAccount( String accountId, String userId ) {
        // This resets the selection first. A provider label with no matching branch leaves it
        // null. With no label and no accounts, get(0) throws.
        selectedAccount = IlsProvider.getDefaultBranchId() != null ?
                findAccount(IlsProvider.getDefaultBranchId()) : accounts.get(0);

        // Unless both ids are non-empty, the selection from the previous step stands.
        if ( userId != null && !userId.isEmpty() && accountId != null && !accountId.isEmpty() ) {

            //1. the user has changed.
            if ( !userId.equals( PrefsStore.getUserId() ) ) {
                // A different user overrides both the label-based selection and the stored pickup
                // branch.
                selectAccount( accountId );

                if ( selectedAccount != null ) {
                    PrefsStore.setPickupBranchId(selectedAccount.getBranchId());
                }

                return;
            }

            //2.same user, but no selection was made.
            if ( selectedAccount == null ) {
                selectAccount( accountId );

                if ( selectedAccount != null ) {
                    PrefsStore.setPickupBranchId(selectedAccount.getBranchId());
                }
            }
        }
    }
}
