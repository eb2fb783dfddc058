/*
 * Shared base for the bird screens; it adds nothing to BasicActivity.
 */
package com.welletro.justbirds.ui.activity;

public class BirdsActivity extends BasicActivity {

}
