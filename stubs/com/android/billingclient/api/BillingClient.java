// Stand-in for Google Play Billing Library's BillingClient: a type only, nothing calls it.
package com.android.billingclient.api;

public abstract class BillingClient {
}
