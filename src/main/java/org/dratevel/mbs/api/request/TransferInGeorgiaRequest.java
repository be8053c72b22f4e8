/*
 * Carries a transfer from a source account id to a beneficiary identified by IBAN, name and bank
 * id, with amount, commission, description, a code field and the session id. All properties are
 * plain getters and setters with no checks: numbers default to 0 and strings to null until set.
 * Unlike DomesticTransferRequest, this class has no PropertyOrder annotation.
 */
package org.dratevel.mbs.api.request;

/**
 * Defines the internal georgia transfer request
 *
 */
public class TransferInGeorgiaRequest {
  private String sessionId;
  private String iCode;
  private long srcAccountId;
  private double amount;
  private String description;
  /**
   * Commission is held apart from amount. Nothing here adds one to the other, so each getter
   * returns exactly the value that was set.
   */
  private double commission;
  private String dstIban;
  private String benefName;
  /**
   * The bank id is a string, not a number, so it keeps leading zeros or letters as given.
   */
  private String benefBankId;

  public long getSrcAccountId()
  {
    return srcAccountId;
  }

  public void setSrcAccountId(long srcAccountId)
  {
    this.srcAccountId = srcAccountId;
  }

  public String getDstIban()
  {
    return dstIban;
  }

  public void setDstIban(String dstIban)
  {
    this.dstIban = dstIban;
  }

  public String getBenefName()
  {
    return benefName;
  }

  public void setBenefName(String benefName)
  {
    this.benefName = benefName;
  }

  public String getBenefBankId()
  {
    return benefBankId;
  }

  public void setBenefBankId(String benefBankId)
  {
    this.benefBankId = benefBankId;
  }

  public double getAmount()
  {
    return amount;
  }

  public void setAmount(double amount)
  {
    this.amount = amount;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public double getCommission()
  {
    return commission;
  }

  public void setCommission(double commission)
  {
    this.commission = commission;
  }

  public String getiCode()
  {
    return iCode;
  }

  public void setiCode(String iCode)
  {
    this.iCode = iCode;
  }

  public String getSessionId()
  {
    return sessionId;
  }

  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

}
