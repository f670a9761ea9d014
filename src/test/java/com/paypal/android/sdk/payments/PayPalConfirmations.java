package com.paypal.android.sdk.payments;

/**
 * Test code only: the confirmation PaymentActivity hands back after a payment, which needs PayPal's
 * servers (none run here). In PayPal's package, whose constructors of these types are not public.
 */
public class PayPalConfirmations {

    public static PaymentConfirmation approved(String paymentId, PayPalPayment payment) {
        return new PaymentConfirmation("live", payment,
                new ProofOfPayment("approved", paymentId, "2026-12-18T18:00:00Z", "sale", null));
    }
}
