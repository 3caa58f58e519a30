/*
 * Receives the result of a purchase acknowledgement and discards it without reading the response
 * code.
 */
package com.midador.chorditor;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }
}
