/* Stand-in for the Facebook SDK's FacebookException (its callers name it l). */
package com.facebook;

public class l extends RuntimeException {
    public l(String message) {
        super(message);
    }
}
