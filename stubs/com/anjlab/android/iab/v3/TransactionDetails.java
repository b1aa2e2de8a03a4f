/* Stand-in for the in-app billing library's TransactionDetails: the record of a completed purchase (its callers read none of it). */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
