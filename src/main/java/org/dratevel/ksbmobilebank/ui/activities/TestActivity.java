/*
 * Adds nothing to CustomActivity; it has no members.
 */
package org.dratevel.ksbmobilebank.ui.activities;

public class TestActivity extends CustomActivity {
}
