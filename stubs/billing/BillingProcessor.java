/* Stand-in for the app store's in-app billing: there is no store here, so every purchase answers unpaid, always. */
package billing;

import android.app.Activity;
import android.content.Context;

public class BillingProcessor {
    /** The store's "billing unavailable" response code. */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** Asks the store to buy productId and reports the answer to the handler. */
    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        return false;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId);

        void onBillingError(int errorCode, Throwable error);
    }
}
