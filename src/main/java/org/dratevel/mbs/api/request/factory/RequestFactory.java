/*
 * Maps each service call's arguments onto one request object and returns a new instance on every
 * call. The class has no fields, so one instance can be shared. Most methods pass their arguments
 * straight to a constructor. UpdatedBasicAuthorizedUserRequest, DomesticTransferRequest,
 * DomesticTransferValidateRequest, TransferInGeorgiaRequest, GetServiceImageRequest,
 * DeleteConversationsRequest, DeleteTemplateRequest and AddBasketItemRequest are instead built
 * empty and filled through setters. Several parameters are renamed on the way, such as
 * fromAccountId to srcAccountId and serviceDetails to serviceConfig. A request's field names can
 * therefore differ from the parameter names used here.
 */
package org.dratevel.mbs.api.request.factory;

import java.util.List;
import java.util.Map;

import org.dratevel.mbs.api.bean.ServiceObjectType;
import org.dratevel.mbs.api.request.*;

/**
 * Builds the request objects MobileBankService sends; parameters come in the order the service
 * passes them.
 */
public class RequestFactory {

	public BasicAuthorizedUserRequest newBasicAuthorizedUserRequest(String sessionId) {
		return new BasicAuthorizedUserRequest(sessionId);
	}

	/**
	 * Unlike newBasicAuthorizedUserRequest, this also carries the version flag, and it sets both
	 * values through setters after construction.
	 */
	public UpdatedBasicAuthorizedUserRequest updatedNewBasicAuthorizedUserRequest(String sessionId,
			boolean isNewVersion) {
		UpdatedBasicAuthorizedUserRequest r = new UpdatedBasicAuthorizedUserRequest();
		r.setSessionId(sessionId);
		r.setIsNewVersion(isNewVersion);
		return r;
	}

	public LoginRequest newLoginRequest(String userName, String password) {
		return new LoginRequest(userName, password);
	}

	public SetDefaultAccountNumRequest newSetDefaultAccountNumRequest(String sessionId, String accountNum) {
		return new SetDefaultAccountNumRequest(sessionId, accountNum);
	}

	public ChangePasswordRequest newChangePasswordRequest(String sessionId, String passwordOld, String passwordNew,
			String iCode) {
		return new ChangePasswordRequest(sessionId, passwordOld, passwordNew, iCode);
	}

	public BlockCardRequest newBlockCardRequest(String sessionId, String cardId, String iCode) {
		return new BlockCardRequest(sessionId, cardId, iCode);
	}

	/**
	 * fromAccountId and toAccountId become the request's srcAccountId and dstAccountId. currency
	 * and description are both strings, so swapping them at a call site would still compile.
	 */
	public InternalTransferConversionRequest newInternalTransferConversionRequest(long fromAccountId,
			long toAccountId, double amount, String currency, String description, String sessionId) {
		return new InternalTransferConversionRequest(fromAccountId, toAccountId, amount, currency, description,
				sessionId);
	}

	/**
	 * Fills the request through setters, storing benefIban as dstIban and fromAccountId as
	 * srcAccountId. A setter left out here leaves that field at its default.
	 */
	public DomesticTransferRequest newDomesticTransferRequest(long fromAccountId, String benefIban, double amount,
			String description, String iCode, String sessionId) {
		DomesticTransferRequest r = new DomesticTransferRequest();
		r.setSrcAccountId(fromAccountId);
		r.setDstIban(benefIban);
		r.setAmount(amount);
		r.setDescription(description);
		r.setiCode(iCode);
		r.setSessionId(sessionId);
		return r;
	}

	/**
	 * Sets only the IBAN and the session.
	 */
	public DomesticTransferValidateRequest newDomesticTransferValidateRequest(String dstIban, String sessionId) {
		DomesticTransferValidateRequest r = new DomesticTransferValidateRequest();
		r.setDstIban(dstIban);
		r.setSessionId(sessionId);
		return r;
	}

	/**
	 * Takes the benefBankId and commission returned by the validate step, together with toIBAN
	 * stored as dstIban. Nine setters fill the object one by one.
	 */
	public TransferInGeorgiaRequest newTransferInGeorgiaRequest(long fromAccountId, String toIBAN,
			String benefName, String benefBankId, double amount, String description, double commission,
			String iCode, String sessionId) {
		TransferInGeorgiaRequest r = new TransferInGeorgiaRequest();
		r.setSrcAccountId(fromAccountId);
		r.setDstIban(toIBAN);
		r.setBenefName(benefName);
		r.setBenefBankId(benefBankId);
		r.setAmount(amount);
		r.setDescription(description);
		r.setCommission(commission);
		r.setiCode(iCode);
		r.setSessionId(sessionId);
		return r;
	}

	/**
	 * toIBAN becomes the request's dstIban. Unlike newTransferInGeorgiaRequest, this stage takes
	 * no SMS code.
	 */
	public TransferInGeorgiaValidateRequest newTransferInGeorgiaValidateRequest(long fromAccountId, String toIBAN,
			double amount, String sessionId) {
		return new TransferInGeorgiaValidateRequest(fromAccountId, toIBAN, amount, sessionId);
	}

	public GetExchangeRatesHistoryRequest newGetExchangeRatesHistoryRequest(String currencyId,
			long periodStartDate, long periodEndDate) {
		return new GetExchangeRatesHistoryRequest(currencyId, periodStartDate, periodEndDate);
	}

	public ExchangeCalcRequest newExchangeCalcRequest(String fromCurrencyId, String toCurrencyId, double amount) {
		return new ExchangeCalcRequest(fromCurrencyId, toCurrencyId, amount);
	}

	/**
	 * The type list is passed by reference, so changing it afterwards changes the request.
	 */
	public GetServiceObjectListRequest newGetServiceObjectListRequest(double latitude, double longitude,
			List<ServiceObjectType> objectTypes) {
		return new GetServiceObjectListRequest(latitude, longitude, objectTypes);
	}

	public GetImageRequest newGetImageRequest(String imageId) {
		return new GetImageRequest(imageId);
	}

	/**
	 * The session, isService flag and treeId are set through setters on an empty request.
	 */
	public GetServiceImageRequest newGetServiceImageRequest(String sessionId, boolean isService, long treeId) {
		GetServiceImageRequest r = new GetServiceImageRequest();
		r.setSessionId(sessionId);
		r.setIsService(isService);
		r.setTreeId(treeId);
		return r;
	}

	/**
	 * Takes the name before the type, as MobileBankService.modifyTemplate passes them.
	 */
	public ModifyTemplateRequest newModifyTemplateRequest(String sessionId, String templateId, String templateName,
			String operationType, List<Map<String, String>> formData) {
		return new ModifyTemplateRequest(sessionId, templateId, templateName, operationType, formData);
	}

	/**
	 * Takes the type before the name, as MobileBankService.createTemplate passes them.
	 */
	public CreateTemplateRequest newCreateTemplateRequest(String sessionId, String operationType,
			String templateName, List<Map<String, String>> formData) {
		return new CreateTemplateRequest(sessionId, operationType, templateName, formData);
	}

	public GetLoanRepaymentsRequest newGetLoanRepaymentsRequest(long loanId, String sessionId) {
		return new GetLoanRepaymentsRequest(loanId, sessionId);
	}

	/**
	 * offset passes through as given: for example 0 for the first page, and 50 once fifty rows
	 * have been loaded.
	 */
	public GetAccountStatementRequest newGetAccountStatementRequest(long accountId, String sessionId,
			long periodStartDate, long periodEndDate, int offset) {
		return new GetAccountStatementRequest(accountId, sessionId, periodStartDate, periodEndDate, offset);
	}

	/**
	 * Takes the name first and the session last, the reverse of most methods here, which lead with
	 * the session.
	 */
	public ChangeAccountNameRequest newChangeAccountNameRequest(String name, String accountId, String sessionId) {
		return new ChangeAccountNameRequest(name, accountId, sessionId);
	}

	/**
	 * The array is stored as given, so later writes to it show in the request.
	 */
	public DeleteConversationsRequest newDeleteConversationsRequest(String[] conversationIds, String sessionId) {
		DeleteConversationsRequest r = new DeleteConversationsRequest();
		r.setConversationIds(conversationIds);
		r.setSessionId(sessionId);
		return r;
	}

	public GetMessageListRequest newGetMessageListRequest(String sessionId, String conversationId,
			boolean isPreload, long lastMessageId) {
		return new GetMessageListRequest(sessionId, conversationId, isPreload, lastMessageId);
	}

	public SendMessageRequest newSendMessageRequest(String sessionId, String title, String body,
			String conversationId, long lastMessageId) {
		return new SendMessageRequest(sessionId, title, body, conversationId, lastMessageId);
	}

	public MarkConversationAsReadRequest newMarkConversationAsReadRequest(String sessionId, String conversationId) {
		return new MarkConversationAsReadRequest(sessionId, conversationId);
	}

	/**
	 * basketName is stored as the request's name.
	 */
	public CreateBasketRequest newCreateBasketRequest(String sessionId, String basketName) {
		return new CreateBasketRequest(sessionId, basketName);
	}

	public DeleteBasketRequest newDeleteBasketRequest(String sessionId, long basketId) {
		return new DeleteBasketRequest(sessionId, basketId);
	}

	public UpdateBasketRequest newUpdateBasketRequest(String sessionId, long basketId, String name) {
		return new UpdateBasketRequest(sessionId, basketId, name);
	}

	/**
	 * Built through setters. templateId is a long here, whereas newModifyTemplateRequest takes the
	 * id as a string.
	 */
	public DeleteTemplateRequest newDeleteTemplateRequest(String sessionId, long templateId) {
		DeleteTemplateRequest r = new DeleteTemplateRequest();
		r.setSessionId(sessionId);
		r.setTemplateId(templateId);
		return r;
	}

	/**
	 * serviceDetails is stored as the request's serviceConfig through setServiceConfig.
	 */
	public AddBasketItemRequest newAddBasketItemRequest(String sessionId, long basketId, long serviceId,
			List<Map<String, String>> serviceDetails) {
		AddBasketItemRequest r = new AddBasketItemRequest();
		r.setSessionId(sessionId);
		r.setBasketId(basketId);
		r.setServiceId(serviceId);
		r.setServiceConfig(serviceDetails);
		return r;
	}

	/**
	 * Passes both flags through by position. isHistory and isNewVersion are both booleans, so
	 * swapping them at a call site would still compile.
	 */
	public GetBasketItemsRequest newGetBasketItemsRequest(String sessionId, long basketId, boolean isHistory,
			boolean isNewVersion) {
		return new GetBasketItemsRequest(sessionId, basketId, isHistory, isNewVersion);
	}

	public DeleteBasketItemRequest newDeleteBasketItemRequest(String sessionId, String basketItemId) {
		return new DeleteBasketItemRequest(sessionId, basketItemId);
	}

	/**
	 * serviceDetails becomes the request's serviceConfig. The serviceId comes before the session
	 * here, as the constructor expects.
	 */
	public PerformPaymentRequest newPerformPaymentRequest(long serviceId, String sessionId, long accountId,
			List<Map<String, String>> serviceDetails) {
		return new PerformPaymentRequest(serviceId, sessionId, accountId, serviceDetails);
	}

	public PerformPaymentByBasketRequest newPerformPaymentByBasketRequest(String sessionId, long basketId,
			long accountId, List<Map<String, String>> basketItems, boolean isNewVersion) {
		return new PerformPaymentByBasketRequest(sessionId, basketId, accountId, basketItems, isNewVersion);
	}

	public GetServiceDescriptorRequest newGetServiceDescriptorRequest(long serviceId, String sessionId) {
		return new GetServiceDescriptorRequest(serviceId, sessionId);
	}

	/**
	 * Uses the same argument order as newPerformPaymentRequest, with itemId in place of accountId.
	 * serviceDetails becomes serviceConfig.
	 */
	public DebtVerifyRequest newDebtVerifyRequest(long serviceId, String sessionId,
			List<Map<String, String>> serviceDetails, long itemId) {
		return new DebtVerifyRequest(serviceId, sessionId, serviceDetails, itemId);
	}

	/**
	 * The account id leads here, with the session second, matching the constructor's order.
	 */
	public AccountBalanceHistoryRequest newAccountBalanceHistoryRequest(long accountId, String sessionId,
			long periodStartDate, long periodEndDate) {
		return new AccountBalanceHistoryRequest(accountId, sessionId, periodStartDate, periodEndDate);
	}
}
