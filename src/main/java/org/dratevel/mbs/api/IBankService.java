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

    void logout(String sessionId) throws MobileBankException;

    GlobalSettings getGlobalSettings(String sessionId) throws MobileBankException;

    void getSmsCode(String sessionId) throws MobileBankException;

    List<ClientCard> getClientCards(String sessionId) throws MobileBankException;

    List<ClientAccount> getClientAccounts(String sessionId) throws MobileBankException;

    List<ClientLoan> getClientLoans(String sessionId) throws MobileBankException;

    List<ClientDeposit> getClientDeposits(String sessionId) throws MobileBankException;

    List<ClientOverdraft> getClientOverdrafts(String sessionId) throws MobileBankException;

    /**
     * The range is given as two longs, periodStartDate and then periodEndDate; the same order is
     * used by the balance history and statement calls.
     */
    List<ExchangeRateHistoryItem> getExchangeRatesHistory(String currencyId, long periodStartDate, long periodEndDate) throws
        MobileBankException;

    List<BalanceHistoryItem> getAccountBalanceHistory(long accountId, String sessionId, long periodStartDate,
                                                      long periodEndDate) throws MobileBankException;

    List<LoanStatement> getLoanRepayments(long loanId, String sessionId) throws MobileBankException;

    ExchangeRates getExchangeRates() throws MobileBankException;

    List<NBGExchangeRate> getNBGExchangeRates() throws MobileBankException;

    List<News> getNewsList() throws MobileBankException;

    /**
     * offset is an int, while the account ID and range bounds are longs.
     */
    AccountStatement getAccountStatement(long accountId, String sessionId, long periodStartDate, long periodEndDate, int offset) throws
        MobileBankException;

    List<ServiceVisualTree> getServiceVisualTree(String sessionId) throws MobileBankException;

    ServiceDescriptor getServiceDescriptor(long serviceId, String sessionId) throws MobileBankException;

    void blockCard(String sessionId, String cardId, String iCode) throws MobileBankException;

    void changeAccountName(String name, String accountId, String sessionId) throws MobileBankException;

    void changePassword(String sessionId, String passwordOld, String passwordNew, String iCode)
        throws MobileBankException;

    void setDefaultAccountNum(String sessionId, String accountNum) throws MobileBankException;

    List<Message> getMessageList(String sessionId, String conversationId, boolean isPreload, long lastMessageId)
        throws MobileBankException;

    /**
     * Takes only the accountId and sessionId, while domesticTransfer also takes the payer account,
     * the amount, the description and the iCode.
     */
    TransferValidate domesticTransferValidate(String accountId, String sessionId)
        throws MobileBankException;

    /**
     * amount is a double, and the currency it is in is passed separately in currency.
     */
    ClientAccountsUpdate internalTransferConversion(long fromAccountId, long toAccountId, double amount,
                                                    String currency, String description, String sessionId) throws
        MobileBankException;

    ClientAccountsUpdate domesticTransfer(long fromAccountId, String benefAccountId, double amount, String description,
                                          String iCode, String sessionId) throws MobileBankException;

    /**
     * The benefBankId and the commission go beside the amount, so both must be supplied; they are
     * the ones transferInGeorgiaValidate returns.
     */
    ClientAccountsUpdate transferInGeorgia(long fromAccountId, String toIBAN, String benefFullName, String benefBankId,
                                           double amount, String description, double commission, String iCode,
                                           String sessionId) throws MobileBankException;

    /**
     * Takes the fromAccountId, toIBAN, amount and sessionId that transferInGeorgia also
     * takes, so it can be called with the same values before the transfer.
     */
    TransferInGeorgiaValidate transferInGeorgiaValidate(long fromAccountId, String toIBAN, double amount,
                                                        String sessionId) throws MobileBankException;

    ExchangeResult exchangeCalc(String fromCurrencyId, String toCurrencyId, double amount) throws MobileBankException;

    List<AdBannerInfo> getAdBannerInfo() throws MobileBankException;

    ClientInfo getClientInfo(String sessionId) throws MobileBankException;

    /**
     * The amount goes inside serviceDetails, a list of string maps, unlike the double amounts of
     * the transfer calls.
     */
    ClientAccountsUpdate performPayment(long serviceId, String sessionId, long accountId,
                                        List<Map<String, String>> serviceDetails) throws MobileBankException;

    ConversationInfo sendMessage(String sessionId, String title, String body,
                                 String conversationId, long lastMessageId) throws MobileBankException;

    List<ContactInfo> getContactInfo() throws MobileBankException;

    List<ServiceObject> getServiceObjectList(double latitude, double longitude,
                                             List<ServiceObjectType> objectTypes) throws MobileBankException;

    List<Template> getTemplateList(String sessionId) throws MobileBankException;

    void createTemplate(String sessionId, String operationType, String templateName, List<Map<String, String>> formData)
        throws MobileBankException;

    void deleteTemplate(String sessionId, long templateId) throws MobileBankException;

    void modifyTemplate(String sessionId, String templateId, String operationType, String templateName,
                        List<Map<String, String>> formData) throws MobileBankException;

    /**
     * isNewVersion is passed through as a flag beside the basketItems, which have the same shape
     * as the serviceDetails of performPayment.
     */
    ClientAccountsUpdate performPaymentByBasket(String sessionId, long basketId, long accountId, List<Map<String,
        String>> basketItems, boolean isNewVersion) throws MobileBankException;

    /**
     * Conversation IDs go as a String array here, while sendMessage takes a single
     * conversationId.
     */
    void deleteConversations(String[] conversationIds, String sessionId) throws MobileBankException;

    List<Conversation> getConversationList(String sessionId) throws MobileBankException;

    void markConversationAsRead(String sessionId, String conversationId) throws MobileBankException;

    byte[] getImage(String imageId) throws MobileBankException;

    byte[] getServiceImage(String sessionId, boolean isService, long treeId) throws MobileBankException;

    void deleteBasketItem(String sessionId, String basketItemId) throws MobileBankException;

    List<BasketItem> getBasketItems(String sessionId, long basketId, boolean isHistory, boolean isNewVersion) throws MobileBankException;

    void deleteBasket(String sessionId, long basketId) throws MobileBankException;

    void updateBasket(String sessionId, long basketId, String name) throws MobileBankException;

    List<Basket> getBasketList(String sessionId, boolean isNewVersion) throws MobileBankException;

    BasketCreateResult createBasket(String sessionId, String basketName) throws MobileBankException;

    void addBasketItem(String sessionId, long basketId, long serviceId, List<Map<String, String>> serviceDetails) throws MobileBankException;

    List<CardImage> getCardImageIDs(String sessionId) throws MobileBankException;

    /**
     * Takes the same serviceDetails shape as payments, plus the itemId of the basket item the check
     * applies to.
     */
    ServiceDescriptor debtVerify(long serviceId, String sessionId, List<Map<String, String>> serviceDetails, long itemId) throws MobileBankException;
}
