/*
 * Builds a Google Pay loyalty pass for the patron of the current session and asks the wallet to
 * save it. Constructing a builder reads the barcode, name, assigned branch and expiry date from
 * IlsProvider.getSession(). buildPass turns them into a LoyaltyWalletObject with two text rows and
 * a PDF417 barcode. addToWallet builds that pass, creates a wallet client bound to the given
 * activity and starts the save request.
 */
package app.init;

import android.app.Activity;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CreateWalletObjectsRequest;
import com.google.android.gms.wallet.LoyaltyWalletObject;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletObjectsClient;
import com.google.android.gms.wallet.wobs.LabelValue;
import com.google.android.gms.wallet.wobs.LabelValueRow;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import library.holds.BasePatron;
import app.ils.IlsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LoyaltyPassBuilder {

    /**
     * Every static field is evaluated once, when the class is first loaded. The issuer and program
     * names are read at that moment, and later changes do not update them. The session and account fields are read
     * by each new builder, so each pass carries the patron logged in.
     */
    private static final String issuerId = StacksApp.getInstance().getString(R.string.ISSUER_ID);
    private static final String loyaltyObjectId = StacksApp.getInstance().getString(R.string.LOYALTY_OBJECT_ID);

    private static String classId = ProviderHolder.getClassId();
    private static String issuerName = ProviderHolder.getIssuerName();
    private static String programName = ProviderHolder.getProgramName();

    /**
     * A session must exist when the builder is constructed; with a null session the field
     * initializers below throw NullPointerException.
     */
    BasePatron account = IlsProvider.getSession();
    private String accountId = account.getBarcode();
    private String accountName = account.getName();
    private String branchName = account.getAssignedBranch();
    private String expiryDate = account.getExpiryDate();

    private static Random random = new Random();
    /**
     * Drawn once per process in the range 0 to 999998, so every builder created in that process
     * shares the same suffix.
     */
    private static int randomSuffix = random.nextInt(999999);

    /**
     * Combines the configured object id, the patron's barcode and the suffix; for barcode 12345
     * and suffix 42 this is the configured id followed by ".12345.42".
     */
    private String objectId = loyaltyObjectId + "." + accountId + "." + randomSuffix;
    private WalletObjectsClient walletClient;

    public LoyaltyWalletObject buildPass() {

        // Missing values are shown as placeholder text on the pass rather than left empty.
        String expDate = expiryDate != null ? expiryDate : "N/A";
        String branch = account.getAssignedBranch() != null ? branchName : "Not assigned";

        List<LabelValue> loyaltyPointsRowOneData
                = new ArrayList<>();

        loyaltyPointsRowOneData.add(
                new LabelValue("Expiry Date", expDate));

        List<LabelValue> loyaltyPointRowTwoData
                = new ArrayList<>();

        loyaltyPointRowTwoData.add(
                new LabelValue("Branch", branch));

        List<LabelValueRow> textModules = new ArrayList<>();

        LabelValueRow loyaltyPointRowOne
                = LabelValueRow.newBuilder().addColumns(loyaltyPointsRowOneData).build();

        LabelValueRow loyaltyPointRowTwo
                = LabelValueRow.newBuilder().addColumns(loyaltyPointRowTwoData).build();

        textModules.add(loyaltyPointRowOne);
        textModules.add(loyaltyPointRowTwo);

        // Both the class id and the object id are prefixed with the issuer id and a dot. The
        // barcode value and its alternate text are both the patron's barcode number.
        LoyaltyWalletObject loyaltyWalletObject
                = LoyaltyWalletObject.newBuilder()
                .setClassId(issuerId + "." + classId)
                .setId(issuerId + "." + objectId)
                .setState( 1 )
                .setAccountId(accountId)
                .setAccountName(accountName)
                .setIssuerName(issuerName)
                .setProgramName(programName)
                .setBarcodeType("pdf417")
                .setBarcodeValue(accountId)
                .setBarcodeAlternateText(accountId)
                .addInfoModuleDataLabelValueRows(textModules)
                .build();

        return loyaltyWalletObject;
    }

    /**
     * The save request is resolved through AutoResolveHelper with request code 888, so its outcome
     * reaches the activity's onActivityResult under that code.
     */
    public void addToWallet( Activity activity ) {
        LoyaltyWalletObject loyaltyObject = buildPass();
        CreateWalletObjectsRequest request = CreateWalletObjectsRequest.newBuilder().setLoyaltyWalletObject(loyaltyObject).build();
        this.walletClient = Wallet.getWalletObjectsClient(
                activity,
                new Wallet.WalletOptions.Builder()
                        .setTheme(1)
                        .setEnvironment(1)
                        .build());

        // request the pass be saved to the user's Google Pay
        AutoResolveHelper.resolveTask(walletClient.createWalletObjects(request), activity, 888);
    }

}
