/*
 * Single-method hook: implementers receive onComplete() with no arguments and return nothing.
 */
package com.quanelio.babyphotocontest.listener;

public interface Callback {
    void onComplete();
}
