/*
 * Walks the screens available from the login screen: exchange rates and the converter, the rate
 * history chart, branches and ATMs ordered from a simulated location, and news, which is also
 * opened from the logged-in drawer. Each test taps a tab, then waits through shown for a resumed
 * fragment of the expected class before reading its views. shown searches the fragment managers,
 * nested ones included. Expected values come from the bank service or from fixed lists, and they
 * are compared with texts read from inflated adapter rows by row and column.
 */
package org.dratevel.ksbmobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;

import org.dratevel.bankstub.BankServer;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.ObjectDrawerRow;
import org.dratevel.ksbmobilebank.ui.components.chart.view.LineChartView;
import org.dratevel.ksbmobilebank.ui.fragments.ChartsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ExchangeRatesFragment;
import org.dratevel.ksbmobilebank.ui.fragments.MapFragment;
import org.dratevel.ksbmobilebank.ui.fragments.NewsDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.NewsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ServiceObjectsFragment;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.ExchangeRateHistoryItem;
import org.junit.Test;

/**
 * Rates, the converter, the rate chart, branches and ATMs with the map, and the news, before and
 * after login.
 */
public class InformationScreensTest extends AppTestBase {

	// Job 6: bank and NBG rates with their date, the converter both ways, a non-number clears the other field
	@Test
	public void exchangeRatesAndConverter() throws Exception {
		// the bank is offline at the start: the tabs are tapped with no rates cached
		server.stop();
		UnauthorizedActivity login = openLoginScreen();
		login.findViewById(R.id.exchange_rates_tab).performClick();
		// The server is stopped at this point, so the tabs are opened before any rates could load.
		View rates = shown(login, ExchangeRatesFragment.class).getView();
		login.findViewById(R.id.nbg_tab_tv).performClick();
		login.findViewById(R.id.ksb_tab_tv).performClick();
		// Once the server is started again, each check requests both rate sets anew, since the
		// earlier requests were made offline.
		server = BankServer.start(8380);
		ListView list = rates.findViewById(R.id.exchange_rates_list);
		waitFor("rates", () -> {
			RequestInvoker.getInstance().loadExchangeRates();
			RequestInvoker.getInstance().loadExchangeRatesNBG();
			return list.getAdapter() != null;
		});
		// The date shown must equal the service's rate date in dd/MM/yyyy form.
		String date = new SimpleDateFormat("dd/MM/yyyy").format(MobileBankService.getInstance().getExchangeRates().getRateDate());
		assertEquals(date, text(login, R.id.exchange_rates_date));
		// Rates are shown with a comma and four decimals, and the list holds five currencies.
		assertEquals(Arrays.asList("| US Dollar |", "2,6700", "2,7300"), row(list, 0,
				R.id.exchange_rate_currency_name, R.id.exchange_rate_buy, R.id.exchange_rate_sell));
		assertEquals(5, list.getAdapter().getCount());

		login.findViewById(R.id.nbg_tab_tv).performClick();
		// On the NBG tab the buy column is headed yesterday, the rows show yesterday's and today's
		// rates, and the converter is hidden.
		assertEquals(login.getString(R.string.yesterday), text(login, R.id.buy_tv));
		assertEquals(Arrays.asList("| Euro |", "2,9377", "2,9418"), row(list, 1,
				R.id.exchange_rate_currency_name, R.id.exchange_rate_yesterday, R.id.exchange_rate_today));
		assertEquals(date, text(login, R.id.exchange_rates_date));
		assertEquals(View.GONE, rates.findViewById(R.id.calculator_layout).getVisibility());

		login.findViewById(R.id.ksb_tab_tv).performClick();
		EditText from = rates.findViewById(R.id.from_currency_amount);
		EditText to = rates.findViewById(R.id.to_currency_amount);
		// 267,0000 matches 100 times the buy rate 2,6700, and 36,6300 matches 100 divided by the
		// sell rate 2,7300, to four places.
		from.setText("100");
		from.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("100 USD in GEL", () -> to.getText().toString().equals("267,0000"));
		to.setText("100");
		to.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("100 GEL in USD", () -> from.getText().toString().equals("36,6300"));
		// A lone dot is not a number, so the other field is emptied.
		from.setText(".");
		from.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("", to.getText().toString());
	}

	// Job 7: a tapped currency opens its history chart from the server; buy/sell switches the line
	@Test
	public void rateHistoryChart() throws Exception {
		UnauthorizedActivity login = openLoginScreen();
		login.findViewById(R.id.exchange_rates_tab).performClick();
		ListView list = shown(login, ExchangeRatesFragment.class).getView().findViewById(R.id.exchange_rates_list);
		waitFor("rates", () -> list.getAdapter() != null);
		// The chart opened from position 1 must show EUR history, as compared below.
		click(list, 1);
		View chartScreen = shown(login, ChartsFragment.class).getView();
		LineChartView chart = chartScreen.findViewById(R.id.chart);
		waitFor("chart", () -> chart.getVisibility() == View.VISIBLE);
		long now = System.currentTimeMillis();
		// The history is requested for the last 30 days and must hold 31 items.
		List<ExchangeRateHistoryItem> history = MobileBankService.getInstance().getExchangeRatesHistory("EUR",
				now - 30L * 24 * 3600 * 1000, now);
		assertEquals(31, history.size());
		List<Float> buy = new ArrayList<>(), sell = new ArrayList<>();
		for (ExchangeRateHistoryItem item : history) {
			buy.add((float) item.getBuyRate());
			sell.add((float) item.getSellRate());
		}
		// The chart's first line holds the buy rates in order, as floats; the sell button swaps
		// them for the sell rates.
		assertEquals(buy, points(chart));
		chartScreen.findViewById(R.id.tv_history_chart_radio_btn_sell).performClick();
		assertEquals(sell, points(chart));
		// the screen is recreated with the date picker open
		chartScreen.findViewById(R.id.date_picker_start).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		login.recreate();
		waitFor("the new screen", login::isDestroyed);
	}

	// Job 8: objects by distance from the device, All/Branches/ATMs filters, a tapped one on the map
	@Test
	public void branchesAndAtmsByDistance() throws Exception {
		UnauthorizedActivity login = openLoginScreen();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.70);
		here.setLongitude(44.78);
		here.setTime(System.currentTimeMillis());
		// The shadow location manager reports this point, and the list is expected ordered by
		// distance from it.
		shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		login.findViewById(R.id.service_objects_tab).performClick();
		View objects = shown(login, ServiceObjectsFragment.class).getView();
		ListView list = objects.findViewById(R.id.list_service_objects);
		waitFor("objects", () -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Rustaveli metro station", "Rustaveli Ave 12", "Chavchavadze Ave 37",
				"Freedom Square 4", "Marjanishvili Square", "Vake Park entrance", "Pekini Ave 10",
				"Isani metro station", "Didube bus station"), column(list, R.id.tv_service_object_address));
		// Each filter keeps the distance order and only drops the other kind of object.
		objects.findViewById(R.id.branches_tv).performClick();
		assertEquals(Arrays.asList("Rustaveli Ave 12", "Chavchavadze Ave 37", "Freedom Square 4", "Pekini Ave 10"),
				column(list, R.id.tv_service_object_address));
		objects.findViewById(R.id.atm_tv).performClick();
		assertEquals(Arrays.asList("Rustaveli metro station", "Marjanishvili Square", "Vake Park entrance",
				"Isani metro station", "Didube bus station"), column(list, R.id.tv_service_object_address));
		// Position 2 in the ATM list is Vake Park entrance, whose address the map screen shows in
		// its first text view.
		click(list, 2);
		View map = shown(login, MapFragment.class).getView();
		assertEquals("Vake Park entrance", ((TextView) ((LinearLayout) map).getChildAt(0)).getText().toString());
	}

	// Job 9: news list and a news page, on the login screen and from the logged-in screen's drawer
	@Test
	public void newsListAndPage() throws Exception {
		UnauthorizedActivity login = openLoginScreen();
		login.findViewById(R.id.news_btn_tab).performClick();
		ListView list = shown(login, NewsFragment.class).getView().findViewById(R.id.list_news);
		waitFor("news", () -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Deposit rates rise in January", "A new branch opens in Saburtalo",
				"No commission on utility payments at weekends"), column(list, R.id.tv_news));
		click(list, 1);
		NewsDetailsFragment page = shown(login, NewsDetailsFragment.class);
		// The news page loads the item's link into its web view, which is read through the shadow.
		assertEquals("https://example.com/news/saburtalo-branch", shadowOf(page.webView).getLastLoadedUrl());

		AuthorizedActivity home = logIn();
		ListView drawer = home.findViewById(R.id.drawer_list);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			Object item = drawer.getAdapter().getItem(i);
			// Drawer rows are matched by their name resource id, and every matching row is
			// clicked.
			if (item instanceof ObjectDrawerRow && ((ObjectDrawerRow) item).getName() == R.string.drawer_news) {
				click(drawer, i);
			}
		}
		ListView news = shown(home, NewsFragment.class).getView().findViewById(R.id.list_news);
		waitFor("news after login", () -> news.getAdapter().getCount() == 3);
		// Position 2 is the third headline, about weekend payments, which opens its own link.
		click(news, 2);
		assertEquals("https://example.com/news/weekend-payments",
				shadowOf(shown(home, NewsDetailsFragment.class).webView).getLastLoadedUrl());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
		// A one-element array carries the found fragment out of the lambda, which cannot assign a
		// local variable.
		Fragment[] found = new Fragment[1];
		waitFor(type.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
		// The cast holds because find returns only an instance of type.
		return (T) found[0];
	}

	private static Fragment find(FragmentManager fm, Class<?> type) {
		for (Fragment f : fm.getFragments()) {
			// The search goes depth first: a fragment of the type that is not resumed is passed
			// over, but its child fragments are still searched.
			Fragment found = type.isInstance(f) && f.isResumed() ? f : find(f.getChildFragmentManager(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(AdapterView<?> list, int position) {
		// The row view is inflated fresh, and the position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static List<String> row(ListView list, int position, int... ids) {
		// Reads the given text views from one freshly inflated row, in the order of ids.
		View row = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<>();
		for (int id : ids) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Collects the same text view from every row, top to bottom.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(row(list, i, id).get(0));
		}
		return texts;
	}

	private static List<Float> points(LineChartView chart) {
		List<Float> ys = new ArrayList<>();
		// Only the first line's y values are returned, in point order.
		for (PointValue p : chart.getLineChartData().getLines().get(0).getValues()) {
			ys.add(p.getY());
		}
		return ys;
	}
}
