/*
 * Checked exception that carries a numeric error code in its public code field.
 */
package com.dorrinex.purchasing;

public class BillingException extends Exception{

    public final int code;

    public BillingException(int code, String message) {
        super(message);
        this.code = code;
    }
}
