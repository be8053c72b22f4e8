package org.dratevel.mbs.api;

import java.util.List;
import java.util.Map;

import org.dratevel.mbs.api.bean.AccountStatement;
import org.dratevel.mbs.api.bean.AdBannerInfo;
import org.dratevel.mbs.api.bean.BalanceHistoryItem;
import org.dratevel.mbs.api.bean.Basket;
import org.dratevel.mbs.api.bean.BasketCreateResult;
import org.dratevel.mbs.api.bean.BasketItem;
import org.dratevel.mbs.api.bean.CardImage;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.ClientAccountsUpdate;
import org.dratevel.mbs.api.bean.ClientCard;
import org.dratevel.mbs.api.bean.ClientDeposit;
import org.dratevel.mbs.api.bean.ClientInfo;
import org.dratevel.mbs.api.bean.ClientLoan;
import org.dratevel.mbs.api.bean.ClientOverdraft;
import org.dratevel.mbs.api.bean.ContactInfo;
import org.dratevel.mbs.api.bean.Conversation;
import org.dratevel.mbs.api.bean.ConversationInfo;
import org.dratevel.mbs.api.bean.ExchangeRateHistoryItem;
import org.dratevel.mbs.api.bean.ExchangeRates;
import org.dratevel.mbs.api.bean.ExchangeResult;
import org.dratevel.mbs.api.bean.GlobalSettings;
import org.dratevel.mbs.api.bean.LoanStatement;
import org.dratevel.mbs.api.bean.LoginInfo;
import org.dratevel.mbs.api.bean.Message;
import org.dratevel.mbs.api.bean.NBGExchangeRate;
import org.dratevel.mbs.api.bean.News;
import org.dratevel.mbs.api.bean.ServiceDescriptor;
import org.dratevel.mbs.api.bean.ServiceObject;
import org.dratevel.mbs.api.bean.ServiceObjectType;
import org.dratevel.mbs.api.bean.ServiceVisualTree;
import org.dratevel.mbs.api.bean.Template;
import org.dratevel.mbs.api.bean.TransferInGeorgiaValidate;
import org.dratevel.mbs.api.bean.TransferValidate;
import org.dratevel.mbs.api.exception.MobileBankException;

/**
 * <p>
 * Service API interface. Provides access to the remote procedures.
 *
 */
public interface IBankService {

    /**
     * Every call declares MobileBankException as its one checked failure, so callers can handle
     * any failure of a remote procedure in a single catch.
     */
    LoginInfo login(String username, String password) throws MobileBankException;

    /**
     * Logout takes a sessionId, while most other calls take a UUID string.
     */
    void logout(String sessionId) throws MobileBankException;

    GlobalSettings getGlobalSettings(String UUID) throws MobileBankException;

    void getSmsCode(String UUID) throws MobileBankException;

    List<ClientCard> getClientCards(String UUID) throws MobileBankException;

    List<ClientAccount> getClientAccounts(String UUID) throws MobileBankException;

    List<ClientLoan> getClientLoans(String UUID) throws MobileBankException;

    List<ClientDeposit> getClientDeposits(String UUID) throws MobileBankException;

    List<ClientOverdraft> getClientOverdrafts(String UUID) throws MobileBankException;

    /**
     * The range is given as two longs, dateFrom and then dateTo; the same order is used by the
     * balance history and statement calls.
     */
    List<ExchangeRateHistoryItem> getExchangeRatesHistory(String UUID, long dateFrom, long dateTo) throws
        MobileBankException;

    List<BalanceHistoryItem> getAccountBalanceHistory(long accountID, String UUID, long dateFrom,
                                                      long dateTo) throws MobileBankException;

    List<LoanStatement> getLoanRepayments(long loanId, String UUID) throws MobileBankException;

    ExchangeRates getExchangeRates() throws MobileBankException;

    List<NBGExchangeRate> getNBGExchangeRates() throws MobileBankException;

    List<News> getNewsList() throws MobileBankException;

    /**
     * maxQuantity is an int, while the account ID and range bounds are longs.
     */
    AccountStatement getAccountStatement(long accountID, String UUID, long dateFrom, long dateTo, int maxQuantity) throws
        MobileBankException;

    List<ServiceVisualTree> getServiceVisualTree(String UUID) throws MobileBankException;

    ServiceDescriptor getServiceDescriptor(long serviceID, String UUID) throws MobileBankException;

    void blockCard(String UUID, String motivation, String cardID) throws MobileBankException;

    void changeAccountName(String UUID, String name, String account) throws MobileBankException;

    void changePassword(String UUID, String oldPassword, String newPassword, String retryPassword)
        throws MobileBankException;

    void setDefaultAccountNum(String UUID, String account) throws MobileBankException;

    List<Message> getMessageList(String UUID, String lang, boolean unreadOnly, long dateTo)
        throws MobileBankException;

    /**
     * Takes only the UUID and receiverIban, while domesticTransfer takes the payer account and
     * names but no UUID.
     */
    TransferValidate domesticTransferValidate(String UUID, String receiverIban)
        throws MobileBankException;

    /**
     * amount is a double, and the currency it is in is passed separately in currency.
     */
    ClientAccountsUpdate internalTransferConversion(long payer, long receiver, double amount,
                                                    String currency, String UUID, String paymentDetails) throws
        MobileBankException;

    ClientAccountsUpdate domesticTransfer(long payerAccNumber, String payerName, double amount, String description,
                                          String receiverIban, String receiverName) throws MobileBankException;

    /**
     * The fee goes as its own amount and currency beside the transfer amount and currency, so both
     * pairs must be supplied.
     */
    ClientAccountsUpdate transferInGeorgia(long payerAccNumber, String currency, String payerName, String description,
                                           double amount, String feeCurrency, double fee, String receiverIban,
                                           String receiverName) throws MobileBankException;

    /**
     * Takes the account number, receiverIban, amount and currency that transferInGeorgia also
     * takes, so it can be called with the same values before the transfer.
     */
    TransferInGeorgiaValidate transferInGeorgiaValidate(long accountNumber, String receiverIban, double amount,
                                                        String currency) throws MobileBankException;

    ExchangeResult exchangeCalc(String UUID, String direction, double value) throws MobileBankException;

    List<AdBannerInfo> getAdBannerInfo() throws MobileBankException;

    ClientInfo getClientInfo(String UUID) throws MobileBankException;

    /**
     * amount is a long here, unlike the double amounts of the transfer calls; the request fields
     * go as a list of string maps.
     */
    ClientAccountsUpdate performPayment(long accountNumber, String password, long amount,
                                        List<Map<String, String>> requestData) throws MobileBankException;

    ConversationInfo sendMessage(String UUID, String lang, String body,
                                 String ibanRegister, long conversationID) throws MobileBankException;

    List<ContactInfo> getContactInfo() throws MobileBankException;

    List<ServiceObject> getServiceObjectList(double lat, double lng,
                                             List<ServiceObjectType> modes) throws MobileBankException;

    List<Template> getTemplateList(String UUID) throws MobileBankException;

    void createTemplate(String UUID, String name, String templateDetails, List<Map<String, String>> requestData)
        throws MobileBankException;

    void deleteTemplate(String UUID, long templateID) throws MobileBankException;

    void modifyTemplate(String UUID, String name, String newName, String templateDetails,
                        List<Map<String, String>> requestData) throws MobileBankException;

    /**
     * increaseBasketPayedAmount is passed through as a flag beside the same amount and requestData
     * shape as performPayment.
     */
    ClientAccountsUpdate performPaymentByBasket(String UUID, long accountNumber, long amount, List<Map<String,
        String>> requestData, boolean increaseBasketPayedAmount) throws MobileBankException;

    /**
     * Conversation IDs go as a String array here, while sendMessage takes a single long
     * conversationID.
     */
    void deleteConversations(String[] conversationID, String UUID) throws MobileBankException;

    List<Conversation> getConversationList(String UUID) throws MobileBankException;

    void markConversationAsRead(String messageType, String UUID) throws MobileBankException;

    byte[] getImage(String UUID) throws MobileBankException;

    byte[] getServiceImage(String UUID, boolean small, long serviceID) throws MobileBankException;

    /**
     * Basket calls identify the caller by a serverID string, except deleteBasketItem and
     * addBasketItem, which take a UUID.
     */
    void deleteBasketItem(String UUID, String serverID) throws MobileBankException;

    List<BasketItem> getBasketItems(String serverID, long basketId, boolean paid, boolean updateBasket) throws MobileBankException;

    void deleteBasket(String serverID, long basketId) throws MobileBankException;

    void updateBasket(String serverID, long basketId, String name) throws MobileBankException;

    List<Basket> getBasketList(String serverID, boolean paid) throws MobileBankException;

    BasketCreateResult createBasket(String serverID, String name) throws MobileBankException;

    void addBasketItem(String UUID, long basketId, long extraID, List<Map<String, String>> requestData) throws MobileBankException;

    List<CardImage> getCardImageIDs(String UUID) throws MobileBankException;

    /**
     * Takes the same requestData shape as payments, plus the basket ID the check applies to.
     */
    ServiceDescriptor debtVerify(long service_id, String UUID, List<Map<String, String>> requestData, long basket_id) throws MobileBankException;
}
