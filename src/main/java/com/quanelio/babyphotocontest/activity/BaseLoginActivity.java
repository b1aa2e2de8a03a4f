package com.quanelio.babyphotocontest.activity;

/**
 * The sign-in screen's base: LoginActivity2 under the name LoginActivity extends. It holds the
 * Facebook login (getInstance, setLaunchOptions, setupLoginButton) and hands the sign-in screens'
 * results to Facebook's callback manager.
 */
public class BaseLoginActivity extends LoginActivity2 {
}
