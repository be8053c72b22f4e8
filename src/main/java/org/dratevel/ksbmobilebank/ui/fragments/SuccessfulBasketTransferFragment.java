/*
 * Empty subclass of CustomDetailFragment; it inherits all behaviour unchanged.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

public class SuccessfulBasketTransferFragment extends CustomDetailFragment {
}
