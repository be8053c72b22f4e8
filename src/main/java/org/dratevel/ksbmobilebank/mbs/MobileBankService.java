/*
 * Turns each IBankService call into one named remote operation: every method pairs a fixed
 * operation string with a request body, built by the RequestFactory or left null, and hands both
 * to MobileBankTransport. JSON replies are typed by a class literal or, for generic lists, by a
 * Gson TypeToken, while the two image calls use getBinaryData and return raw bytes. A single
 * shared instance holds one transport and one factory, and every call goes through them. Calls
 * whose reply is not returned still name a result type, and any MobileBankException from the
 * transport reaches the caller uncaught.
 */
package org.dratevel.ksbmobilebank.mbs;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.mbs.transport.MobileBankTransport;
import org.dratevel.mbs.api.IBankService;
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
import org.dratevel.mbs.api.request.factory.RequestFactory;

/**
 * Default implementation of IBankService interface, uses MobileBankTransport as a low-level transport.
 */
public class MobileBankService implements IBankService {

    /**
     * Stays null until the first getInstance call, then holds the only object this class ever
     * creates.
     */
    private static IBankService instance;
    /**
     * Carries out every remote call made by this class; all methods share this one transport.
     */
    private MobileBankTransport mbt;
    /**
     * Builds the request body for each call; each method asks it for a new request rather than
     * keeping one.
     */
    private RequestFactory rf;

    /**
     * Private, so getInstance is the only way to obtain the service, and both collaborators exist
     * before any call can reach them.
     */
    private MobileBankService() {
        mbt = new MobileBankTransport();
        rf = new RequestFactory();
    }

    /**
     * Creates the service on the first call and returns that same object on every later call;
     * callers get the interface type, not this class.
     */
    public static IBankService getInstance() {
        if (instance == null) {
            instance = new MobileBankService();
        }
        return instance;
    }

    @Override
    public List<ContactInfo> getContactInfo() throws MobileBankException {
        // The anonymous TypeToken subclass keeps the generic List<ContactInfo> type, which a class
        // literal loses to erasure, so Gson can build a list whose elements are ContactInfo rather
        // than untyped maps; the other list methods repeat this pattern.
        Type listType = new TypeToken<List<ContactInfo>>() {
        }.getType();
        // The body is null because this operation takes no parameters and needs no session.
        return mbt.execute("getContactInfo", null, listType);
    }

    @Override
    public List<CardImage> getCardImageIDs(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<CardImage>>() {
        }.getType();
        // The basic authorized request carries only the session id; it is reused by every
        // session-only call in this class.
        return mbt.execute("getCardImageIDs", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public ExchangeRates getExchangeRates() throws MobileBankException {
        // A class literal is enough here because the reply is a single non-generic object.
        return mbt.execute("getExchangeRates", null, ExchangeRates.class);
    }

    @Override
    public List<NBGExchangeRate> getNBGExchangeRates() throws MobileBankException {
        Type listType = new TypeToken<List<NBGExchangeRate>>() {
        }.getType();
        // The operation string is the one sent to the server, and it does not match the method
        // name, so renaming the method must leave it unchanged.
        return mbt.execute("getExchangeRatesNBG", null, listType);
    }

    @Override
    public List<ExchangeRateHistoryItem> getExchangeRatesHistory(String currencyId, long periodStartDate,
                                                                 long periodEndDate) throws MobileBankException {
        Type listType = new TypeToken<List<ExchangeRateHistoryItem>>() {
        }.getType();
        // The start and end dates go to the factory as the caller's long values, without
        // conversion or range checks here.
        return mbt.execute("getExchangeRatesHistory", rf.newGetExchangeRatesHistoryRequest(currencyId, periodStartDate,
                periodEndDate), listType);
    }

    @Override
    public ExchangeResult exchangeCalc(String fromCurrencyId, String toCurrencyId, double amount) throws
            MobileBankException {
        // The currency ids and amount are forwarded as given; the conversion itself comes back
        // from the server in the ExchangeResult.
        return mbt.execute("exchangeCalc", rf.newExchangeCalcRequest(fromCurrencyId, toCurrencyId,
                amount), ExchangeResult.class);
    }

    @Override
    public List<ServiceObject> getServiceObjectList(double latitude, double longitude, List<ServiceObjectType>
            objectTypes) throws MobileBankException {
        Type listType = new TypeToken<List<ServiceObject>>() {
        }.getType();
        // The coordinates and the list of object types are passed on unchanged, so the filtering
        // of the reply depends only on what the factory sends.
        return mbt.execute("getServiceObjectList", rf.newGetServiceObjectListRequest(latitude, longitude, objectTypes),
                listType);
    }

    @Override
    public List<AdBannerInfo> getAdBannerInfo() throws MobileBankException {
        Type listType = new TypeToken<List<AdBannerInfo>>() {
        }.getType();
        return mbt.execute("getAdBannerInfo", null, listType);
    }

    @Override
    public byte[] getImage(String imageId) throws MobileBankException {
        // getBinaryData returns the reply as raw bytes instead of deserializing it, so no result
        // type is given.
        return mbt.getBinaryData("getImage", rf.newGetImageRequest(imageId));
    }

    @Override
    public byte[] getServiceImage(String sessionId, boolean isService, long treeId) throws MobileBankException {
        // The session id, service flag and tree id all go into one request; the bytes come back
        // unparsed, as with getImage.
        return mbt.getBinaryData("getServiceImage", rf.newGetServiceImageRequest(sessionId, isService, treeId));
    }

    @Override
    public List<News> getNewsList() throws MobileBankException {
        Type listType = new TypeToken<List<News>>() {
        }.getType();
        return mbt.execute("getNewsList", null, listType);
    }

    @Override
    public LoginInfo login(String userName, String password) throws MobileBankException {
        // Every session-bound method below takes a sessionId that this class never stores, so the
        // caller must keep whatever identifies the session and pass it back on each call.
        return mbt.execute("login", rf.newLoginRequest(userName, password), LoginInfo.class);
    }

    @Override
    public void setDefaultAccountNum(String sessionId, String accountNum) throws MobileBankException {
        // Void.class is given as the result type and the returned value is dropped, so the method
        // reports success only by not throwing.
        mbt.execute("setDefaultAccountNum", rf.newSetDefaultAccountNumRequest(sessionId, accountNum), Void.class);
    }

    @Override
    public ClientInfo getClientInfo(String sessionId) throws MobileBankException {
        return mbt.execute("getClientInfo", rf.newBasicAuthorizedUserRequest(sessionId), ClientInfo.class);
    }

    @Override
    public void logout(String sessionId) throws MobileBankException {
        // Logout uses the same session-only request as the data reads; the class keeps no session
        // state to clear afterward.
        mbt.execute("logout", rf.newBasicAuthorizedUserRequest(sessionId), Void.class);
    }

    @Override
    public void getSmsCode(String sessionId) throws MobileBankException {
        // Nothing is returned here, so any code produced by this call does not reach the caller
        // through this method.
        mbt.execute("getSmsCode", rf.newBasicAuthorizedUserRequest(sessionId), Void.class);
    }

    @Override
    public void changePassword(String sessionId, String passwordOld, String passwordNew, String iCode) throws
            MobileBankException {
        // The old and new passwords and the code are placed into one request by the factory; no
        // comparison or validation happens in this class.
        mbt.execute("changePassword", rf.newChangePasswordRequest(sessionId, passwordOld, passwordNew,
                iCode), Void.class);
    }

    @Override
    public List<ClientAccount> getClientAccounts(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<ClientAccount>>() {
        }.getType();
        // Accounts, cards, loans, overdrafts and deposits are fetched by separate calls, each with
        // the same session-only request and its own list type.
        return mbt.execute("getClientAccounts", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public List<ClientCard> getClientCards(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<ClientCard>>() {
        }.getType();
        return mbt.execute("getClientCards", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public List<ClientLoan> getClientLoans(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<ClientLoan>>() {
        }.getType();
        return mbt.execute("getClientLoans", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public List<ClientOverdraft> getClientOverdrafts(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<ClientOverdraft>>() {
        }.getType();
        return mbt.execute("getClientOverdrafts", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public List<ClientDeposit> getClientDeposits(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<ClientDeposit>>() {
        }.getType();
        return mbt.execute("getClientDeposits", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public void blockCard(String sessionId, String cardId, String iCode) throws MobileBankException {
        // The card id and code are forwarded in one request, and only an exception signals
        // failure.
        mbt.execute("blockCard", rf.newBlockCardRequest(sessionId, cardId, iCode), Void.class);
    }

    @Override
    public ClientAccountsUpdate internalTransferConversion(long fromAccountId, long toAccountId, double amount, String
            currency, String description, String sessionId) throws MobileBankException {
        // The reply is parsed as a ClientAccountsUpdate, the same result type used by the other
        // transfers and by the payments.
        return mbt.execute("internalTransferConversion", rf.newInternalTransferConversionRequest(fromAccountId,
                toAccountId, amount, currency, description, sessionId), ClientAccountsUpdate.class);
    }

    @Override
    public ClientAccountsUpdate domesticTransfer(long fromAccountId, String benefAccountId, double amount, String
            description, String iCode, String sessionId) throws MobileBankException {
        // The source account is a numeric id while the beneficiary account is a string; both go to
        // the factory as given.
        return mbt.execute("domesticTransfer", rf.newDomesticTransferRequest(fromAccountId, benefAccountId, amount,
                description, iCode, sessionId), ClientAccountsUpdate.class);
    }

    @Override
    public TransferValidate domesticTransferValidate(String accountId, String sessionId) throws MobileBankException {
        // Takes the account id as a string, unlike the transfer call, and returns the server's
        // TransferValidate result.
        return mbt.execute("domesticTransferValidate", rf.newDomesticTransferValidateRequest(accountId, sessionId),
                TransferValidate.class);
    }

    @Override
    public ClientAccountsUpdate transferInGeorgia(long fromAccountId, String toIBAN, String benefFullName, String
            benefBankId, double amount, String description, double commission, String iCode, String sessionId)
            throws MobileBankException {
        // The commission is passed in by the caller alongside the amount; this class does not
        // compute it.
        return mbt.execute("transferInGeorgia", rf.newTransferInGeorgiaRequest(fromAccountId, toIBAN, benefFullName,
                benefBankId, amount, description, commission, iCode, sessionId), ClientAccountsUpdate.class);
    }

    @Override
    public TransferInGeorgiaValidate transferInGeorgiaValidate(long fromAccountId, String toIBAN, double amount, String
            sessionId) throws MobileBankException {
        // Needs the source account, the IBAN, the amount and the session; this is a subset of the
        // transferInGeorgia arguments, and its reply is parsed as a TransferInGeorgiaValidate.
        return mbt.execute("transferInGeorgiaValidate", rf.newTransferInGeorgiaValidateRequest(fromAccountId, toIBAN,
                amount, sessionId), TransferInGeorgiaValidate.class);
    }

    @Override
    public List<Template> getTemplateList(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<Template>>() {
        }.getType();
        // Template lists need only the session, so the basic authorized request is reused.
        return mbt.execute("getTemplateList", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public void modifyTemplate(String sessionId, String templateId, String operationType, String templateName,
                               List<Map<String, String>> formData) throws MobileBankException {
        mbt.execute("modifyTemplate", rf.newModifyTemplateRequest(sessionId, templateId, templateName, operationType,
                formData), Void.class);
    }

    @Override
    public void createTemplate(String sessionId, String operationType, String templateName, List<Map<String, String>>
            formData) throws MobileBankException {
        // The form data is a list of string maps handed to the factory unchanged, as with
        // modifyTemplate.
        mbt.execute("createTemplate", rf.newCreateTemplateRequest(sessionId, operationType, templateName, formData),
                Void.class);
    }

    @Override
    public List<LoanStatement> getLoanRepayments(long loanId, String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<LoanStatement>>() {
        }.getType();
        // The loan id and session go into one request, and the reply is typed as a list of
        // LoanStatement.
        return mbt.execute("getLoanRepayments", rf.newGetLoanRepaymentsRequest(loanId, sessionId), listType);
    }

    @Override
    public AccountStatement getAccountStatement(long accountId, String sessionId, long periodStartDate, long
            periodEndDate, int offset) throws MobileBankException {
        // Besides the period bounds, an int offset is forwarded as given, and the whole statement
        // comes back as a single AccountStatement object.
        return mbt.execute("getAccountStatement", rf.newGetAccountStatementRequest(accountId, sessionId,
                periodStartDate, periodEndDate, offset), AccountStatement.class);
    }

    @Override
    public void changeAccountName(String name, String accountId, String sessionId) throws MobileBankException {
        // The new name comes first in both this method's parameters and the factory call, ahead of
        // the account id and session.
        mbt.execute("changeAccountName", rf.newChangeAccountNameRequest(name, accountId, sessionId), Void.class);
    }

    @Override
    public List<Conversation> getConversationList(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<Conversation>>() {
        }.getType();
        return mbt.execute("getConversationList", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public void deleteConversations(String[] conversationIds, String sessionId) throws MobileBankException {
        // Several conversations are deleted by one call, with the whole id array placed in a
        // single request.
        mbt.execute("deleteConversations", rf.newDeleteConversationsRequest(conversationIds, sessionId), Void.class);
    }

    @Override
    public List<Message> getMessageList(String sessionId, String conversationId, boolean isPreload,
                                        long lastMessageId) throws MobileBankException {
        Type listType = new TypeToken<List<Message>>() {
        }.getType();
        // The preload flag and the last message id are forwarded unchanged to the factory together
        // with the conversation id.
        return mbt.execute("getMessageList", rf.newGetMessageListRequest(sessionId, conversationId, isPreload,
                lastMessageId), listType);
    }

    @Override
    public ConversationInfo sendMessage(String sessionId, String title, String body, String conversationId,
                                        long lastMessageId) throws MobileBankException {
        // Unlike markConversationAsRead, this method returns the parsed ConversationInfo to its
        // caller.
        return mbt.execute("sendMessage", rf.newSendMessageRequest(sessionId, title, body, conversationId,
                lastMessageId), ConversationInfo.class);
    }

    @Override
    public void markConversationAsRead(String sessionId, String conversationId) throws MobileBankException {
        // The reply is parsed as a ConversationInfo, but the method is void, so the parsed value
        // is discarded.
        mbt.execute("markConversationAsRead", rf.newMarkConversationAsReadRequest(sessionId, conversationId),
                ConversationInfo.class);
    }

    @Override
    public BasketCreateResult createBasket(String sessionId, String basketName) throws MobileBankException {
        // Returns the server's BasketCreateResult; the follow-up basket calls take a numeric
        // basket id.
        return mbt.execute("createBasket", rf.newCreateBasketRequest(sessionId, basketName),
                BasketCreateResult.class);
    }

    @Override
    public void deleteBasket(String sessionId, long basketId) throws MobileBankException {
        mbt.execute("deleteBasket", rf.newDeleteBasketRequest(sessionId, basketId), Void.class);
    }

    @Override
    public void updateBasket(String sessionId, long basketId, String name) throws MobileBankException {
        // The basket id and the new name go into one request, and nothing is returned.
        mbt.execute("updateBasket", rf.newUpdateBasketRequest(sessionId, basketId, name), Void.class);
    }

    @Override
    public void deleteTemplate(String sessionId, long templateId) throws MobileBankException {
        mbt.execute("deleteTemplate", rf.newDeleteTemplateRequest(sessionId, templateId), Void.class);
    }

    @Override
    public void addBasketItem(String sessionId, long basketId, long serviceId, List<Map<String, String>>
            serviceDetails) throws MobileBankException {
        // The service details are a list of string maps forwarded unchanged, in the same shape
        // used by the payment calls.
        mbt.execute("addBasketItem", rf.newAddBasketItemRequest(sessionId, basketId, serviceId, serviceDetails),
                Void.class);
    }

    @Override
    public List<BasketItem> getBasketItems(String sessionId, long basketId, boolean isHistory, boolean
            isNewVersion) throws MobileBankException {
        Type listType = new TypeToken<List<BasketItem>>() {
        }.getType();
        // Both flags, isHistory and isNewVersion, are forwarded to the factory with the session
        // and basket id.
        return mbt.execute("getBasketItems", rf.newGetBasketItemsRequest(sessionId, basketId,
                isHistory, isNewVersion), listType);
    }

    @Override
    public void deleteBasketItem(String sessionId, String basketItemId) throws MobileBankException {
        // Basket items are identified here by a string id, whereas baskets themselves use long
        // ids.
        mbt.execute("deleteBasketItem", rf.newDeleteBasketItemRequest(sessionId, basketItemId), Void.class);
    }

    @Override
    public List<Basket> getBasketList(String sessionId, boolean isNewVersion) throws MobileBankException {
        Type listType = new TypeToken<List<Basket>>() {
        }.getType();
        // This list uses a variant of the basic authorized request that also carries the
        // isNewVersion flag, instead of the plain session-only request.
        return mbt.execute("getBasketList", rf.updatedNewBasicAuthorizedUserRequest(sessionId, isNewVersion),
                listType);
    }

    @Override
    public GlobalSettings getGlobalSettings(String sessionId) throws MobileBankException {
        // Unlike the public lookups near the top, the settings call needs a session.
        return mbt.execute("getGlobalSettings", rf.newBasicAuthorizedUserRequest(sessionId), GlobalSettings.class);
    }

    @Override
    public ClientAccountsUpdate performPayment(long serviceId, String sessionId, long accountId, List<Map<String,
            String>> serviceDetails) throws MobileBankException {
        // Pays one service from the given account and returns the server's ClientAccountsUpdate.
        return mbt.execute("performPayment", rf.newPerformPaymentRequest(serviceId, sessionId, accountId,
                serviceDetails), ClientAccountsUpdate.class);
    }

    @Override
    public ClientAccountsUpdate performPaymentByBasket(String sessionId, long basketId, long accountId,
                                                       List<Map<String, String>> basketItems, boolean isNewVersion)
            throws MobileBankException {
        // Pays every item passed in basketItems from one account in a single call, and the
        // isNewVersion flag is forwarded as with the other basket calls.
        return mbt.execute("performPaymentByBasket", rf.newPerformPaymentByBasketRequest(sessionId, basketId, accountId,
                basketItems, isNewVersion), ClientAccountsUpdate.class);
    }

    @Override
    public List<ServiceVisualTree> getServiceVisualTree(String sessionId) throws MobileBankException {
        Type listType = new TypeToken<List<ServiceVisualTree>>() {
        }.getType();
        // Fetches the whole service tree in one call using only the session id.
        return mbt.execute("getServiceVisualTree", rf.newBasicAuthorizedUserRequest(sessionId), listType);
    }

    @Override
    public ServiceDescriptor getServiceDescriptor(long serviceId, String sessionId) throws MobileBankException {
        // Fetches the descriptor for one service id within the caller's session.
        return mbt.execute("getServiceDescriptor", rf.newGetServiceDescriptorRequest(serviceId, sessionId),
                ServiceDescriptor.class);
    }

    @Override
    public ServiceDescriptor debtVerify(long serviceId, String sessionId, List<Map<String, String>> serviceDetails, long
            itemId) throws MobileBankException {
        // The reply is parsed as the same ServiceDescriptor type that getServiceDescriptor
        // returns, and the item id is forwarded alongside the service details.
        return mbt.execute("debtVerify", rf.newDebtVerifyRequest(serviceId, sessionId, serviceDetails,
                itemId), ServiceDescriptor.class);
    }

    @Override
    public List<BalanceHistoryItem> getAccountBalanceHistory(long accountId, String sessionId, long periodStartDate,
                                                             long periodEndDate) throws MobileBankException {
        Type listType = new TypeToken<List<BalanceHistoryItem>>() {
        }.getType();
        // The account id, session and period bounds go into one request, and the reply is a list
        // of BalanceHistoryItem typed through a TypeToken like the other list calls.
        return mbt.execute("getAccountBalanceHistory", rf.newAccountBalanceHistoryRequest(accountId, sessionId,
                periodStartDate, periodEndDate), listType);
    }
}
