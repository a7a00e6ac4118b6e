/*
 * CGI delegation screen that inherits all of its behaviour from DelegationActivity unchanged.
 */
package com.android.orca.cgifinance;

public class CGIDelegationActivity extends DelegationActivity {
}
