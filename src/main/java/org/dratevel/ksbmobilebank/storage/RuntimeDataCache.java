/*
 * Keeps the app's downloaded bank data (global settings, exchange rates, banners, contact infos,
 * client products, service visual trees and baskets) in one lazily created shared instance. Most
 * members are plain setters and getters that store and hand back the same reference. So a caller
 * that edits a returned list changes the cache itself. updateAccounts merges a partial update into
 * the product lists that are already cached, instead of replacing them. The productsLoaded flag is
 * only read and written through its own two methods.
 */
package org.dratevel.ksbmobilebank.storage;

import java.util.List;

import org.dratevel.mbs.api.bean.AdBannerInfo;
import org.dratevel.mbs.api.bean.Basket;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.ClientAccountsUpdate;
import org.dratevel.mbs.api.bean.ClientCard;
import org.dratevel.mbs.api.bean.ClientDeposit;
import org.dratevel.mbs.api.bean.ClientLoan;
import org.dratevel.mbs.api.bean.ClientOverdraft;
import org.dratevel.mbs.api.bean.ContactInfo;
import org.dratevel.mbs.api.bean.ExchangeRates;
import org.dratevel.mbs.api.bean.GlobalSettings;
import org.dratevel.mbs.api.bean.NBGExchangeRate;
import org.dratevel.mbs.api.bean.ServiceVisualTree;

/**
 * Consists all required perishable non-sharing data as singleton.
 */
public class RuntimeDataCache {

    /**
     * Public and non-final, so code can read it directly and see null before the first getInstance
     * call, or replace it.
     */
    public static RuntimeDataCache instance;

    private GlobalSettings globalSettings;
    private ExchangeRates exchangeRates;
    // NBG rates
    private List<NBGExchangeRate> exchangeRatesNBG;
    private List<AdBannerInfo> banners;
    private List<ClientAccount> accounts;
    private List<ClientCard> clientCards;
    private List<ClientDeposit> clientDeposits;
    private List<ClientLoan> clientLoans;
    private List<ClientOverdraft> clientOverdrafts;
    private List<ServiceVisualTree> visualTrees;
    private List<Basket> baskets;
    private List<ContactInfo> contactInfos;

    /**
     * Starts false. It changes only through setProductsDataLoaded, and updateAccounts does not set
     * it.
     */
    private boolean productsLoaded;

    /**
     * Creates the instance on the first call and returns that same object on later calls, as long
     * as nothing reassigns instance.
     */
    public static RuntimeDataCache getInstance() {
        if (instance == null) instance = new RuntimeDataCache();
        return instance;
    }

    public boolean areProductDataLoaded() {
        return productsLoaded;
    }

    public void setProductsDataLoaded(boolean loaded) {
        productsLoaded = loaded;
    }

    public GlobalSettings getGlobalSettings() {
        return globalSettings;
    }

    public void setGlobalSettings(GlobalSettings globalSettings) {
        this.globalSettings = globalSettings;
    }

    public ExchangeRates getExchangeRates() {
        return exchangeRates;
    }

    public void setExchangeRates(ExchangeRates exchangeRates) {
        this.exchangeRates = exchangeRates;
    }

    public List<AdBannerInfo> getBanners() {
        return banners;
    }

    public void setBanners(List<AdBannerInfo> banners) {
        this.banners = banners;
    }

    public List<ContactInfo> getContactInfos() {
        return contactInfos;
    }

    public void setContactInfos(List<ContactInfo> contactInfos) {
        this.contactInfos = contactInfos;
    }

    public List<ClientAccount> getAccounts() {
        return accounts;
    }

    public List<ClientOverdraft> getClientOverdrafts() {
        return clientOverdrafts;
    }

    public List<ClientLoan> getClientLoans() {
        return clientLoans;
    }

    public List<ClientCard> getClientCards() {
        return clientCards;
    }

    public List<ClientDeposit> getClientDeposits() {
        return clientDeposits;
    }

    public List<ServiceVisualTree> getVisualTrees() {
        return visualTrees;
    }

    public void setAccounts(List<ClientAccount> accounts) {
        this.accounts = accounts;
    }

    public void setClientOverdrafts(List<ClientOverdraft> clientOverdrafts) {
        this.clientOverdrafts = clientOverdrafts;
    }

    public void setClientLoans(List<ClientLoan> clientLoans) {
        this.clientLoans = clientLoans;
    }

    public void setClientCards(List<ClientCard> clientCards) {
        this.clientCards = clientCards;
    }

    public void setClientDeposits(List<ClientDeposit> clientDeposits) {
        this.clientDeposits = clientDeposits;
    }

    public void setVisualTrees(List<ServiceVisualTree> visualTrees) {
        this.visualTrees = visualTrees;
    }

    // Updates cached client accounts
    public void updateAccounts(ClientAccountsUpdate clientAccountsUpdate) {
        // Each of the five blocks skips a null list in the update. Otherwise it finds, for each
        // incoming item, the cached entry equal to it via List.indexOf and calls updateWith on
        // that cached object, so the cached lists keep their size and order. Incoming items with
        // no equal cached entry are ignored, not added. Example: cached accounts [A, B] and update
        // [B', C] where B' equals B: B is updated in place and C is dropped. A cached list must
        // already be set when its update list is non-null, or indexOf fails on null.
        int itemIndex;

        // Update user accounts
        if (clientAccountsUpdate.getClientAccounts() != null) {
            for (ClientAccount clientAccount: clientAccountsUpdate.getClientAccounts()) {

                // indexOf returns only the first equal entry, so if the cached list holds two
                // equal items only the first is updated.
                if ((itemIndex = accounts.indexOf(clientAccount)) != -1)
                    accounts.get(itemIndex).updateWith(clientAccount);

            }
        }

        // Update client cards
        if (clientAccountsUpdate.getClientCards() != null) {
            for (ClientCard clientCard: clientAccountsUpdate.getClientCards()) {

                if ((itemIndex = clientCards.indexOf(clientCard)) != -1)
                    clientCards.get(itemIndex).updateWith(clientCard);

            }
        }

        // Update client loans
        if (clientAccountsUpdate.getClientLoans() != null) {
            for (ClientLoan clientLoan: clientAccountsUpdate.getClientLoans()) {

                if ((itemIndex = clientLoans.indexOf(clientLoan)) != -1)
                    clientLoans.get(itemIndex).updateWith(clientLoan);

            }
        }

        // Update client overdrafts
        if (clientAccountsUpdate.getClientOverdrafts() != null) {
            for (ClientOverdraft clientOverdraft: clientAccountsUpdate.getClientOverdrafts()) {

                if ((itemIndex = clientOverdrafts.indexOf(clientOverdraft)) != -1)
                    clientOverdrafts.get(itemIndex).updateWith(clientOverdraft);

            }
        }

        // Update client deposits
        if (clientAccountsUpdate.getClientDeposits() != null) {
            for (ClientDeposit clientDeposit: clientAccountsUpdate.getClientDeposits()) {

                if ((itemIndex = clientDeposits.indexOf(clientDeposit)) != -1)
                    clientDeposits.get(itemIndex).updateWith(clientDeposit);

            }
        }

    }

    public void setBaskets(List<Basket> baskets) {
        this.baskets = baskets;
    }

    public List<Basket> getBaskets() {
        return baskets;
    }

    public void setExchangeRatesNBG(List<NBGExchangeRate> exchangeRatesNBG) {
        this.exchangeRatesNBG = exchangeRatesNBG;
    }

    public List<NBGExchangeRate> getExchangeRatesNBG() {
        return exchangeRatesNBG;
    }
}
