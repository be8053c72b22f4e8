/*
 * Carries a transfer from a source account id to a destination IBAN, with amount, description, a
 * code field and the session id, as plain properties. Its PropertyOrder annotation lists property
 * names in a fixed sequence and is kept at runtime so serialising code can read it.
 */
package org.dratevel.mbs.api.request;

/**
 * Wrapper / DTO for JSON transfer request
 *
 *
 */
@PropertyOrder( { "srcAccountId", "dstIban", "amount", "currency", "description", "iCode", "sessionId" } )
public class DomesticTransferRequest
{
  private String sessionId;
  private String iCode;
  private long srcAccountId;
  private String dstIban;
  // amount is a double, so a decimal sum such as 0.1 is held as the nearest binary value.
  private double amount;
  private String description;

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

  // The lower-case i in getiCode and setiCode makes the getter-derived property name iCode, which
  // is the name listed in the annotation.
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
