/*
 * Shared values for the whole app: local broadcast action names, storage and preference keys,
 * intent extra keys, dialog and alert ids, and an activity request code. They are plain strings
 * and numbers compared by value, so changing one changes every sender and reader that uses it.
 */
package org.dratevel.ksbmobilebank.consts;

import org.dratevel.ksbmobilebank.utils.Language;

public class Constants {

	public static final String CURRENCY_USD = "USD";
	public static final String CURRENCY_GEL = "GEL";
	public static final String CURRENCY_LIST = "CURRENCY_LIST";
	public static final String CURRENCY_LIST_LAST_UPDATE_DATE_LONG = "CURRENCY_LIST_LAST_UPDATE_DATE_LONG";

	public static final String AD_BANNER_INFOS_STORAGE = "banners";
	public static final String CONTACT_INFOS_STORAGE = "contact_info";
	
	public static final String ASSETS_FONTS_FOLDER = "fonts/";
	/**
	 * 60 * 1000 evaluates to 60000.
	 */
	public static final long CURRENCY_UPDATE_PERIOD = 60 * 1000;

	public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
	public static final String SAVE_AS_TEMPLATE_ACTION = "SAVE_AS_TEMPLATE_ACTION";
	
	public static final String CHECK_ITEMS = "CHECK_ITEMS";
	public static final String EXCAHNGE_RATES_STORAGE = "exchange_rates";
	public static final String EXCAHNGE_RATES_NBG_STORAGE = "exchange_rates_nbg";
	
	public static final String CURRENCY_ID_KEY = "currencyId";
	
	/**
	 * App stores this when no language is set yet, and updateLocale turns it into the locale code
	 * "ka".
	 */
	public static final Language APP_DEFAULT_LANG = Language.KA;
	
	/**
	 * Dialog and alert ids are kept distinct from each other and from the request code below.
	 */
	public final static int WAIT_ANIMATION_DIALOG = 103;
	public final static int LOCATION_ANIMATION_DIALOG = 104;
	public final static int ERROR_ALERT = 300;
	public final static int INFO_ALERT = 400;
	
	public final static int REQUEST_CODE_CHANGE_USER_NAME_PASSWORD = 500;
	
	/**
	 * Action of the local broadcast sent by App.sendSessionTimeoutIntent.
	 */
	public static final String SESSION_TIMEOUT = "SESSION_TIMEOUT";
	public static final String DISPL_PLEASE_LOGIN_MSG = "PLEASE_LOGIN_MSG";
	public static final String UNREGISTER = "UNREGISTER";
	public static final String RULES_ACCEPTED_KEY = "RULES_ACCEPTED_KEY";
}
