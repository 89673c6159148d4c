/*
 * Wraps one response code; isSuccess is true only for 0, and toString names the codes it knows and
 * appends the number.
 */
package com.zalravel.zalravel.utils.billing;

/**
 * Outcome of a billing operation: 0 is success, positive codes come from the billing service and
 * negative codes from BillingHelper (-1005 is the user's cancel).
 */
public class BillingResult {

    private final int response;

    public BillingResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    /**
     * Any non-zero code is a failure, including the service's 1 for a user cancel.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        String text;
        // Codes not listed, e.g. 2, read "Unknown error". Example: -1003 gives "Purchase signature
        // verification failed (response: -1003)".
        switch (response) {
            case BillingHelper.RESULT_OK: text = "OK"; break;
            case 1: text = "User canceled"; break;
            case 3: text = "Billing unavailable"; break;
            case 4: text = "Item unavailable"; break;
            case 5: text = "Developer error"; break;
            case 6: text = "Error"; break;
            case 7: text = "Item already owned"; break;
            case 8: text = "Item not owned"; break;
            case BillingHelper.BAD_RESPONSE: text = "Bad response received"; break;
            case BillingHelper.VERIFICATION_FAILED: text = "Purchase signature verification failed"; break;
            case BillingHelper.USER_CANCELLED: text = "User cancelled"; break;
            case BillingHelper.UNKNOWN_PURCHASE_RESPONSE: text = "Unknown purchase response"; break;
            default: text = "Unknown error";
        }
        return text + " (response: " + response + ")";
    }
}
