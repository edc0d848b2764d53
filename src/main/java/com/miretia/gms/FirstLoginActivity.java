package com.miretia.gms;

/**
 * The first-login pages (first_time, change_password_after_reset): the login flow under its own
 * name.
 */
public class FirstLoginActivity extends LoginActivity {
}
