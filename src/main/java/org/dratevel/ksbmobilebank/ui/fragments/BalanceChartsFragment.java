/*
 * Shows a line chart of one account's balance over a chosen period, one sub-account (currency) at
 * a time. On creation it reads the account number from the arguments, collects that account's
 * sub-accounts, offers their currencies in a CurrencyView and loads the last 90 days for the
 * selected currency. A reload starts on a currency page change or on a date set in the picker
 * dialog, and each one runs a background request. Its result fills balanceHistory, setValues turns
 * the amounts into rates and Y bounds, generateData builds the line and axes, and resetViewport
 * fixes the visible area. The dialog gets startDate, endDate and the tapped field, and reports the
 * chosen date back through onDateSet.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.components.CurrencyView;
import org.dratevel.ksbmobilebank.ui.components.chart.listener.LineChartOnValueSelectListener;
import org.dratevel.ksbmobilebank.ui.components.chart.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import org.dratevel.ksbmobilebank.ui.components.chart.model.Line;
import org.dratevel.ksbmobilebank.ui.components.chart.model.LineChartData;
import org.dratevel.ksbmobilebank.ui.components.chart.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import org.dratevel.ksbmobilebank.ui.components.chart.model.Viewport;
import org.dratevel.ksbmobilebank.ui.components.chart.view.LineChartView;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.mbs.api.bean.BalanceHistoryItem;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.exception.MobileBankException;

public class BalanceChartsFragment extends CustomFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, ViewPager.OnPageChangeListener{

    // Максимальное число символов в подписи оси Ox
    private static final int MAX_X_AXIS_LABEL_CHARS = 8;
    // Room for balances such as "12000,000"; hellocharts leaves room for 3 and cuts off the rest.
    private static final int MAX_Y_AXIS_LABEL_CHARS = 9;
    /**
     * Thirty days (30 × 86 400 000 ms); three of these, 90 days, is the longest period the date
     * handling allows.
     */
    public static final long MONTH_IN_MILLISECONDS = 2592000000L;
    // Массив значений баланса для графика
    private float[] rates;

    /**
     * 24 × 60 × 60 × 1000 ms; dates are divided by this to get whole day numbers counted from the
     * epoch.
     */
    private static final long DAY_IN_MILLISECONDS = 86400000L;

    // Доля диапазона, добавляемая снизу и сверху графика
    private static final float CHART_LINE_PROPORTIONAL_MARGIN = 6f;

    // Поля выбора начальной и конечной дат
    private TextView datePickerStart;
    private TextView datePickerEnd;

    // Начальная и конечная даты периода
    private Date startDate;
    private Date endDate;

    /**
     * Set by onClick before the dialog opens; both the dialog and onDateSet use it to decide
     * whether the start or the end date is being changed.
     */
    private TextView currentClickedPicker;

    /**
     * Static, so every instance shares one formatter for the picker fields and the point labels.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    // Цвета графика
    private int LINE_COLOR;
    private int DASH_LINE_COLOR;

    /**
     * Kept so that refreshAndShowChart can look the chart up again after the download finishes.
     */
    private View rootView;

    // Наш график
    private LineChartView chart;

    // Выбор валюты
    private CurrencyView currencyView;

    // Данные графика
    private LineChartData data;

    // Список всех субсчетов основного счета
    private List<ClientAccount> subAccounts;

    // Список истории балансов субсчета
    private List<BalanceHistoryItem> balanceHistory;

    // Номер клиентского счета
    private long clientAccountNumber;

    // Максимальное и минимальное значение оси Oy
    private float yAxisMaxValue = 0f;
    /**
     * Filled by setValues with the data's min and max widened by the margin, and then used by
     * resetViewport as the bottom and top of the chart.
     */
    private float yAxisMinValue = 0f;

    // Формат значений в подписях точек
    NumberFormat floatFormat = new DecimalFormat("#0.000");

    /**
     * The display flags are never changed in this class, so generateData always builds axes, plain
     * lines and no point markers.
     */
    private boolean hasAxes = true;

    // Показывать названия осей
    private boolean hasAxesNames = false;

    // Показывать линии между значениями
    private boolean hasLines = true;

    // Показывать точки и их форма
    private boolean hasPoints = false;
    private ValueShape shape = ValueShape.CIRCLE;

    // Зарисовывать ли поле внутри?
    private boolean isFilled = false;

    // Всплывающие значения над точками. Удобны, когда точек не так много.
    private boolean hasLabels = false;
    private boolean isCubic = false;

    /**
     * Used twice: it turns on value selection in the chart and limits the line's labels to the
     * selected point.
     */
    private boolean hasLabelForSelected = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first because every later step looks up views in rootView.
        rootView = inflater.inflate(R.layout.fragment_balance_charts, container, false);
        datePickerStart = (TextView) rootView.findViewById(R.id.balance_date_picker_start);
        datePickerEnd = (TextView) rootView.findViewById(R.id.balance_date_picker_end);

        rootView.findViewById(R.id.balance_date_picker_start).setOnClickListener(this);
        rootView.findViewById(R.id.balance_date_picker_end).setOnClickListener(this);

        LINE_COLOR = getResources().getColor(R.color.app_main_color);
        DASH_LINE_COLOR = getResources().getColor(R.color.dash_line_color);
        chart = (LineChartView) rootView.findViewById(R.id.chart);
        chart.setBackgroundColor(Color.WHITE);
        // The chart stays hidden until a non-empty history arrives.
        chart.setVisibility(View.INVISIBLE);
        // A missing "clientAccountNumber" argument reads as 0, and no account is then matched.
        clientAccountNumber = getArguments().getLong("clientAccountNumber");

        // Субсчета выбранного счета
        initSubAccounts();
        // Валюты субсчета
        currencyView = (CurrencyView) rootView.findViewById(R.id.balance_charts_currencyview);
        // The currency list has one entry per sub-account and follows the sub-account order, so a
        // page position maps to a sub-account.
        final ArrayList<String> currencyIds = new ArrayList<String>();
        for (ClientAccount c: subAccounts) {
            currencyIds.add(c.getCurrency());
        }
        currencyView.setCurrencies(currencyIds);
        // The listener is added after the currencies are set, and onPageSelected then reloads the
        // history for the newly shown currency.
        currencyView.addOnPageChangeListener(this);
        // Даты начала и конца периода
        initDefaultDates();
        // Загрузка истории баланса субсчета при открытии фрагмента
        downloadBalanceHistory();
        return rootView;
    }

    /**
     * Finds the account whose number matches clientAccountNumber among rdc's accounts and keeps
     * its sub-accounts. The search stops at the first match.
     */
    private void initSubAccounts() {
        ClientAccount account = null;
        subAccounts = new ArrayList<ClientAccount>();
        for (ClientAccount acc: rdc.getAccounts()) {
            if (acc.getAccountNumber() == clientAccountNumber) {
                account = acc;
                break;
            }
        }
        subAccounts = account.getSubAccounts();
    }

    /**
     * Each call replaces balanceHistory with a new empty list and runs the request on the thread
     * pool, so several downloads can be in flight at once.
     */
    private void downloadBalanceHistory() {
        chart.setVisibility(View.INVISIBLE);
        // История баланса субсчета
        balanceHistory = new ArrayList<BalanceHistoryItem>();
        // Each download fills its own list, and only the newest one is shown.
        final List<BalanceHistoryItem> history = balanceHistory;
        MobileBankTask<List<BalanceHistoryItem>> balanceHistoryDownloadTask =
                new MobileBankTask<List<BalanceHistoryItem>>(false) {
            @Override
            protected List<BalanceHistoryItem> doInBackground(Void... params) {
                List<BalanceHistoryItem> result = null;
                ClientAccount chosenAccount = null;
                // The sub-account is picked by matching its currency to the one the CurrencyView
                // shows at the moment the background work runs.
                for (ClientAccount acc: subAccounts){
                    if (acc.getCurrency().equals(currencyView.getCurrentCurrency())) {
                        chosenAccount = acc;
                        break;
                    }
                }
                try {
                    result = MobileBankService.getInstance().
                            getAccountBalanceHistory(
                                    chosenAccount.getAccountId(),
                                    app.getClient().getSessionId(),
                                    startDate.getTime(),
                                    endDate.getTime()
                            );
                } catch (MobileBankException e) {
                    // On a service error, null is returned, the chart stays hidden and a toast
                    // tells of the failure.
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<BalanceHistoryItem> balanceHistoryItems) {
                // Runs on the UI thread, so it can change balanceHistory and the views.
                super.onPostExecute(balanceHistoryItems);
                // A failed request (null) or an empty history leaves the chart hidden, since it
                // was made invisible before the download started. A download that a newer one
                // replaced shows nothing.
                if (history == balanceHistory && balanceHistoryItems != null && balanceHistoryItems.size() > 0) {
                    history.addAll(balanceHistoryItems);
                    // The history is not empty at this point, and resetViewport and
                    // setDatesOnXAxis depend on that for their first and last items.
                    refreshAndShowChart();
                } else if (history == balanceHistory && balanceHistoryItems == null) {
                    UiUtils.showToast(App.getInstance().getString(R.string.uknown_error));
                }
            }
        };
        balanceHistoryDownloadTask.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The default period runs from 90 days before the current moment up to that moment.
     */
    private void initDefaultDates() {
        endDate = new Date(System.currentTimeMillis());
        startDate = new Date(endDate.getTime() - 3 * MONTH_IN_MILLISECONDS);
        // Отображение начальной и конечной дат на TextView
        datePickerStart.setText(dateFormat.format(startDate));
        datePickerEnd.setText(dateFormat.format(endDate));
    }

    /**
     * The call order matters: setValues must run before generateData, which reads rates, and
     * before resetViewport, which reads the Y bounds.
     */
    private void refreshAndShowChart() {
        if (balanceHistory != null) {
            chart = (LineChartView) rootView.findViewById(R.id.chart);
            chart.setVisibility(View.VISIBLE);
            chart.setOnValueTouchListener(new ValueTouchListener());

            List<Double> amounts = new ArrayList<Double>(balanceHistory.size());
            for (BalanceHistoryItem item : balanceHistory) {
                amounts.add(item.getAmount());
            }

            setValues(amounts);
            // Selecting a value lets the line show the label of only the touched point.
            chart.setValueSelectionEnabled(hasLabelForSelected);
            generateData();
            // Disable viewport recalculations, the viewport is set manually below.
            chart.setViewportCalculationEnabled(false);
            // Must run after generateData, so that the chart already holds data when the maximum
            // viewport is read.
            resetViewport();
        }
    }

    /**
     * The viewport matches generateData's coordinates. For example, a first item on day 19000 and
     * a last one on day 19010 give left 0 and right 10, with the Y range from setValues.
     */
    private void resetViewport() {
        long firstDay = balanceHistory.get(0).getDate()/DAY_IN_MILLISECONDS;
        long lastDay  = balanceHistory.get(balanceHistory.size()-1).getDate()/DAY_IN_MILLISECONDS;

        // Фиксированный viewport по границам данных, чтобы график
        // не скакал при изменении значений
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = yAxisMinValue;
        v.top = yAxisMaxValue;
        // По оси Ox откладывается номер дня от первой даты
        v.left = 0;
        v.right= lastDay - firstDay;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    /**
     * Generates the balance line for the chart using rates data.
     */

    private void generateData() {

        // Generate line chartData using rates data.
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values;

        // Генерация точек линии
        values = new ArrayList<PointValue>();
        // rates and balanceHistory have the same length and order, so index j refers to the same
        // item in both.
        for (int j = 0; j < rates.length; ++j) {
            String dateString = dateFormat.format(balanceHistory.get(j).getDate());
            long firstDay = balanceHistory.get(0).getDate()/DAY_IN_MILLISECONDS;
            long curDay   = balanceHistory.get(j).getDate()/DAY_IN_MILLISECONDS;
            values.add(
                    new PointValue(
                            curDay - firstDay,
                            rates[j]
                    ).setLabel(floatFormat.format(rates[j]).toCharArray(), dateString)
            );
        }

        Line line = new Line(values);
        line.setColor(LINE_COLOR);
        line.setDashColor(DASH_LINE_COLOR);
        line.setShape(shape);
        line.setCubic(isCubic);
        line.setFilled(isFilled);
        line.setHasLabels(hasLabels);
        line.setHasLabelsOnlyForSelected(hasLabelForSelected);
        line.setHasLines(hasLines);
        line.setHasPoints(hasPoints);

        lines.add(line);

        data = new LineChartData(lines);

        if (hasAxes) {
            Axis axisX = new Axis(); // Ось Ox - даты
            axisX.setMaxLabelChars(MAX_X_AXIS_LABEL_CHARS);

            Axis axisY = new Axis(); // Ось Oy - значения баланса
            axisY.setMaxLabelChars(MAX_Y_AXIS_LABEL_CHARS);
            // Цвета осей и подписей
            axisX.setAxisColor(LINE_COLOR);
            axisY.setAxisLabelColor(DASH_LINE_COLOR);
            axisY.setAxisColor(LINE_COLOR);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
            // Даты на оси OX
            setDatesOnXAxis(axisX);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);
    }

    /**
     * Сгенерировать метки даты на оси Ox
     */
    private void setDatesOnXAxis(Axis axis){

        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        int dayCount = (int)((balanceHistory.get(balanceHistory.size()-1).getDate()/DAY_IN_MILLISECONDS -
                balanceHistory.get(0).getDate()/DAY_IN_MILLISECONDS) + 1);

        for (int i = 0; i < dayCount; ++i) {
            // 86400000 - количество миллисекунд в сутках
            AxisValue axisValue = new AxisValue(i);
            // Label i is the first item's timestamp plus i days, so all labels keep that item's
            // time of day.
            axisValue.setLabel(getLabelForAxis(balanceHistory.get(0).getDate()+i*DAY_IN_MILLISECONDS).
                    toCharArray());
            axisValues.add(axisValue);
        }
        axis.setValues(axisValues);
    }

    /**
     * Сконвертировать дату типа long в строку для отображения на оси OX
     * @param dateLong дата, масштаб (размерность) - миллисекунды.
     * @return дата, масштаб (размерность) - день.
     */
    private String getLabelForAxis(long dateLong){
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
        return format.format(dateLong);
    }

    /**
     * Converts balance values to rates and calculates the bounds of the Oy axis.
     */
    private void setValues(List<Double> values) {
        rates = new float[values.size()];
        // The starting values are infinities, so the first value sets both the min and the max.
        yAxisMaxValue = Float.NEGATIVE_INFINITY;
        yAxisMinValue = Float.POSITIVE_INFINITY;

        for (int i = 0; i < values.size(); ++i) {
            Float val = new Float(values.get(i));
            rates[i] = val;
            if (yAxisMaxValue < val) yAxisMaxValue = val;
            if (yAxisMinValue > val) yAxisMinValue = val;
        }
        // К границам добавляется шестая часть диапазона значений
        double max = yAxisMaxValue;
        double min = yAxisMinValue;
        double diapason = max - min;
        // When all balances are equal, a range of 1 is used instead, so that the chart does not
        // collapse. For example, a constant 50 gives bounds of about 49.83 to 50.17.
        if (diapason == 0d) diapason = 1d;
        yAxisMinValue -= diapason / CHART_LINE_PROPORTIONAL_MARGIN;
        yAxisMaxValue += diapason / CHART_LINE_PROPORTIONAL_MARGIN;
    }

    /**
     * Attached on every refresh, but both callbacks do nothing; the selection labels come from the
     * line settings instead.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        }

        @Override
        public void onValueDeselected() {
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button is shown only inside an AuthorizedActivity, and onPause hides it again
        // under the same check.
        if (activity instanceof AuthorizedActivity) {
            showBackButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (activity instanceof AuthorizedActivity) {
            hideBackButton();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Changing the currency page reloads the history for the same dates.
        downloadBalanceHistory();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Click Listener
    @Override
    public void onClick(View view) {
        // Both fields share this listener, and the view id tells which date the dialog will edit.
        if (view.getId() == R.id.balance_date_picker_start){
            currentClickedPicker = datePickerStart;
            showDatePickerDialog();
        }
        else if (view.getId() == R.id.balance_date_picker_end) {
            currentClickedPicker = datePickerEnd;
            showDatePickerDialog();
        }
    }

    // Диалог для выбора даты (DatePicker)
    private void showDatePickerDialog() {
        // This fragment is passed as the listener, so the chosen date comes back to onDateSet
        // below.
        DialogFragment newFragment = BalanceDatePickerFragment.newInstance(startDate, endDate, currentClickedPicker,
                dateFormat, this);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only year, month and day are set, so the new date keeps the current time of day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        Date date = c.getTime();
        currentClickedPicker.setText(dateFormat.format(date));
        if (currentClickedPicker.getId() == R.id.balance_date_picker_start) {
            startDate = new Date(date.getTime());
            // The period is limited to 90 days. If a new start date is more than 90 days before
            // the end, the end moves to start plus 90 days. The else branch does the same the
            // other way round.
            if (startDate.getTime() < endDate.getTime() - 3 * MONTH_IN_MILLISECONDS) {
                // The existing Date objects are changed in place with setTime, rather than
                // replaced.
                endDate.setTime(startDate.getTime() + 3 * MONTH_IN_MILLISECONDS);
                datePickerEnd.setText(dateFormat.format(endDate.getTime()));
            }
        } else {
            endDate = new Date(date.getTime());
            if (startDate.getTime() < endDate.getTime() - 3 * MONTH_IN_MILLISECONDS) {
                startDate.setTime(endDate.getTime() - 3 * MONTH_IN_MILLISECONDS);
                datePickerStart.setText(dateFormat.format(startDate.getTime()));
            }
        }
        // Every date change triggers a reload, even when the date is the same as before.
        downloadBalanceHistory();
    }
}
