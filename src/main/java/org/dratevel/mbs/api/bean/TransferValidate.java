/*
 * Holds a beneficiary name and account number as two plain string properties, read and written
 * through getters and setters with no checks.
 */
package org.dratevel.mbs.api.bean;

public class TransferValidate
{
  private String benefName;
  private String benefAccountNumber;

  public String getBenefAccountNumber()
  {
    return benefAccountNumber;
  }

  public void setBenefAccountNumber(String benefAccountNumber)
  {
    this.benefAccountNumber = benefAccountNumber;
  }

  public String getBenefName()
  {
    return benefName;
  }

  public void setBenefName(String benefName)
  {
    this.benefName = benefName;
  }
}
