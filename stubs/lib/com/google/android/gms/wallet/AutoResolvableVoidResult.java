// Stands in for play-services-wallet's AutoResolvableVoidResult (the empty result of a wallet call
// that may need the user's confirmation); no version of the wallet library is served.
package com.google.android.gms.wallet;

public class AutoResolvableVoidResult {
    public AutoResolvableVoidResult() {
    }
}
