package app.init;

import android.app.Activity;

import com.google.android.gms.wallet.wobs.b_2;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import g1.m_2;

import library.holds.BasePatron;
import app.ils.IlsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LoyaltyPassBuilder {

    /**
     * Every static field is evaluated once, when the class is first loaded. The session, account
     * fields and colours are read at that moment, and later changes do not update them.
     */
    private static final String issuerId = StacksApp.getInstance().getString(R.string.ISSUER_ID);
    private static final String loyaltyObjectId = StacksApp.getInstance().getString(R.string.LOYALTY_OBJECT_ID);

    private static String classId = ProviderHolder.getFirst();
    private static String backgroundColor = ProviderHolder.getSecond();
    private static String labelColor = ProviderHolder.getThird();

    static BasePatron account = IlsProvider.getSession();
    private static String accountId = account.getAccountId();
    private static String accountName = account.getAccountName();
    private static String branchName = account.getBranchName();
    private static String expiryDate = account.getExpiryDate();

    private static Random random = new Random();
    /**
     * This is drawn once per class load, in the range 0..999998. Every pass built in the same
     * process shares the same object id suffix.
     */
    private static int randomSuffix = random.nextInt(999999);

    /**
     * The id has the form loyaltyObjectId + "." + accountId + "." + suffix. It is later prefixed
     * again with issuerId.
     */
    private static String objectId = loyaltyObjectId + "." + accountId + "." + randomSuffix;
    private m_2 walletClient;

    public g1.h_2 buildPass() {

        // A missing expiry is shown as "N/A".
        String expDate = expiryDate != null ? expiryDate : "N/A";
        String branch = account.getBranchName() != null ? branchName : "Not assigned";

        List<com.google.android.gms.wallet.wobs.a_2> loyaltyPointsRowOneData
                = new ArrayList<>();

        loyaltyPointsRowOneData.add(
                new com.google.android.gms.wallet.wobs.a_2("Expiry Date", expDate));

        List<com.google.android.gms.wallet.wobs.a_2> loyaltyPointRowTwoData
                = new ArrayList<>();

        loyaltyPointRowTwoData.add(
                new com.google.android.gms.wallet.wobs.a_2("Branch", branch));

        List<b_2> textModules = new ArrayList<>();

        b_2 loyaltyPointRowOne
                = b_2.h().a(loyaltyPointsRowOneData).b();

        b_2 loyaltyPointRowTwo
                = b_2.h().a(loyaltyPointRowTwoData).b();

        textModules.add(loyaltyPointRowOne);
        textModules.add(loyaltyPointRowTwo);

        g1.h_2 loyaltyWalletObject
                = g1.h_2.h()
                .h(issuerId + "." + classId)
                .i(issuerId + "." + objectId)
                .l( 1 )
                .c(accountId)
                .d(accountName)
                .j(backgroundColor)
                .k(labelColor)
                .f("pdf417")
                .g(accountId)
                .e(accountId)
                .a(textModules)
                .b();

        return loyaltyWalletObject;
    }

    public void addToWallet( Activity activity ) {
        g1.h_2 loyaltyObject = buildPass();
        g1.e_2 request = g1.e_2.h().b(loyaltyObject).a();
        this.walletClient = g1.l_2.a(
                activity,
                new g1.l_2.a_2.a_3()
                        .c(1)
                        .b(1)
                        .a());

        // request the pass be saved to the user's Google Pay
        g1.c_2.b(walletClient.i(request), activity, 888);
    }

}
