/*
 * Holds the destination IBAN and the session id for validating a domestic transfer. PropertyOrder
 * lists dstIban before sessionId.
 */
package org.dratevel.mbs.api.request;

/**
 *  Defines the domestic transfer validate request
 */
@PropertyOrder({"dstIban", "sessionId" })
public class DomesticTransferValidateRequest
{
  private String dstIban;
  private String sessionId;

  public String getDstIban()
  {
    return dstIban;
  }

  public void setDstIban(String dstIban)
  {
    this.dstIban = dstIban;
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
