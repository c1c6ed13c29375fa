/*
 * Groups the integer error codes that are passed to failure callbacks and used inside
 * BillingException. Annotating an int parameter with it marks which values that parameter expects.
 * Source retention drops the annotation at compile time.
 */
package com.dorrinex.purchasing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {
    int UNKNOWN = -1;
    int SERVICE_TIMEOUT = 1000;
    int FEATURE_NOT_SUPPORTED = 1001;
    int SERVICE_DISCONNECTED = 1002;
    int SERVICE_UNAVAILABLE = 1003;
    int USER_CANCELLED = 3000;
    int CONFIGURATION_ERROR = 3001;
    int NOT_VERIFIED = 3002;
    int BILLING_UNAVAILABLE = 3003;
    int ITEM_UNAVAILABLE = 3004;
    int ITEM_ALREADY_OWNED = 3005;
    int ITEM_NOT_OWNED = 3006;
}
