/*
 * Callback that carries a service descriptor together with a MobileBankException from a debt
 * check.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

import org.dratevel.mbs.api.bean.ServiceDescriptor;
import org.dratevel.mbs.api.exception.MobileBankException;

public interface DebtVerifyListener {
    public void debtVerified(ServiceDescriptor service, MobileBankException exception);
}
