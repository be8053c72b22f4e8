/*
 * Downloads a currency's exchange rate history for a date range and plots the buy or sell rate as
 * one line against a day-offset axis. The range starts as the last 30 days, and each date picked
 * in the dialog starts a new download. Each finished download stores the list, then
 * refreshAndShowChart copies the chosen rates into a float array with padded bounds, builds the
 * line and axes, and fits the viewport. A buy/sell switch redraws from the stored list without
 * downloading. The historyTask field keeps a slower, older download from overwriting a newer one.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.components.chart.listener.LineChartOnValueSelectListener;
import org.dratevel.ksbmobilebank.ui.components.chart.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import org.dratevel.ksbmobilebank.ui.components.chart.model.Line;
import org.dratevel.ksbmobilebank.ui.components.chart.model.LineChartData;
import org.dratevel.ksbmobilebank.ui.components.chart.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import org.dratevel.ksbmobilebank.ui.components.chart.model.Viewport;
import org.dratevel.ksbmobilebank.ui.components.chart.view.LineChartView;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.ExchangeRateHistoryItem;
import org.dratevel.mbs.api.exception.MobileBankException;

public class ChartsFragment extends CustomFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {

    /**
     * Divisor for the vertical padding: one sixth of the rate spread is added below the lowest
     * rate and above the highest.
     */
    private static final float CHART_LINE_PROPORTIONAL_MARGIN = 6F;
    /**
     * Epoch milliseconds divided by this give a whole day index, which sets x positions and axis
     * labels.
     */
    private static final long DAY_IN_MILLISECONDS = 1000L * 60L * 60L * 24L;
    private static final long MONTH_IN_MILLISECONDS = 30L * DAY_IN_MILLISECONDS;
    /**
     * Fits the dd.MM.yy axis labels, which are exactly 8 characters long.
     */
    private static final int MAX_X_AXIS_LABEL_CHARS = 8;
    /**
     * Room for rate labels such as "0,031560"; hellocharts leaves room for 3 and cuts off the rest.
     */
    private static final int MAX_Y_AXIS_LABEL_CHARS = 8;
    /**
     * Set in onClick before the dialog opens; onDateSet reads it to decide which date to update.
     */
    private TextView currentClickedPicker;
    /**
     * Latest download result; null before the first load or after a failed one. The first item is
     * treated as the earliest date and the last as the latest.
     */
    private List<ExchangeRateHistoryItem> exchangeRatesHistory;
    private float[] rates;
    /**
     * Hold the padded y range written by setValues and read by resetViewport.
     */
    private float yAxisMaxValue = 0F;
    private float yAxisMinValue = 0F;
    /**
     * Point labels show three decimals, for example 0.03156 becomes "0.032" (the separator follows
     * the default locale).
     */
    private NumberFormat floatFormat = new DecimalFormat("#0.000");
    private LineChartData data;
    private boolean hasAxes = true;
    private boolean hasAxesNames = false;
    private boolean hasLines = true;
    private boolean hasPoints = false;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = false;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = true;
    private int LINE_COLOR;
    private int DASH_LINE_COLOR;
    private String currencyId;
    private LineChartView chart;
    private TextView datePickerStart;
    private TextView datePickerEnd;
    private Date startDate;
    private Date endDate;
    private View rootView;
    private RadioGroup chartRadioGroup;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private RadioButton buy;
    private RadioButton sell;
    // The newest download; an older one that finishes after it is ignored.
    private DownloadExchangeRateHistoryTask historyTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_charts, container, false);

        datePickerStart = (TextView) rootView.findViewById(R.id.date_picker_start);
        datePickerEnd = (TextView) rootView.findViewById(R.id.date_picker_end);

        rootView.findViewById(R.id.date_picker_start).setOnClickListener(this);
        rootView.findViewById(R.id.date_picker_end).setOnClickListener(this);
        chartRadioGroup = (RadioGroup) rootView.findViewById(R.id.chart_radio_group);
        chartRadioGroup.setOnCheckedChangeListener(this);
        addRadioButtonTextClickListeners(rootView);

        LINE_COLOR = getResources().getColor(R.color.app_main_color);
        DASH_LINE_COLOR = getResources().getColor(R.color.dash_line_color);
        chart = (LineChartView) rootView.findViewById(R.id.chart);
        // Stays hidden until a download returns a non-empty list.
        chart.setVisibility(View.INVISIBLE);

        // The arguments must carry currencyId; it is sent with every history request.
        currencyId = getArguments().getString("currencyId");

        initDefaultDates();

        downloadExchangeRatesHistory();

        return rootView;
    }

    // Makes possible to check radio button by clicking on text
    private void addRadioButtonTextClickListeners(View rootView) {
        buy = (RadioButton) rootView.findViewById(R.id.radio_buy);
        sell = (RadioButton) rootView.findViewById(R.id.radio_sell);
        rootView.findViewById(R.id.tv_history_chart_radio_btn_sell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sell.setChecked(true);
            }
        });
        rootView.findViewById(R.id.tv_history_chart_radio_btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy.setChecked(true);
            }
        });
    }

    private void initDefaultDates() {

        // For default 1 month diapason
        endDate = new Date(System.currentTimeMillis());
        // Start is exactly 30 times 24 hours before now, so 31.03 at 10:00 gives 01.03 at 10:00.
        startDate = new Date(endDate.getTime() - MONTH_IN_MILLISECONDS);

        datePickerStart.setText(dateFormat.format(startDate));
        datePickerEnd.setText(dateFormat.format(endDate));
    }

    private void downloadExchangeRatesHistory() {
        // Hide chart until loading new data
        chart.setVisibility(View.INVISIBLE);

        // Assigning historyTask before starting it makes any task still running stale, so its
        // result is dropped in onPostExecute.
        historyTask = new DownloadExchangeRateHistoryTask(true);
        historyTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshAndShowChart() {
        // Show chart after data load
        if (exchangeRatesHistory != null) {
            chart = (LineChartView) rootView.findViewById(R.id.chart);
            chart.setVisibility(View.VISIBLE);
            chart.setOnValueTouchListener(new ValueTouchListener());
            // Builds the series from the stored history only, so switching buy and sell needs no
            // network call.
            List<Double> rates = new ArrayList<>(exchangeRatesHistory.size());
            // Choose type of data by radio button
            if (chartRadioGroup.getCheckedRadioButtonId() == R.id.radio_buy) {
                for (ExchangeRateHistoryItem rateItem : exchangeRatesHistory) {
                    rates.add(rateItem.getBuyRate());
                }
            } else {
                for (ExchangeRateHistoryItem rateItem : exchangeRatesHistory) {
                    rates.add(rateItem.getSellRate());
                }
            }
            // Must run before generateData, which reads the rates array it fills.
            setValues(rates);
            chart.setValueSelectionEnabled(hasLabelForSelected);

            generateData();

            // Disable viewport recalculations
            chart.setViewportCalculationEnabled(false);

            resetViewport();
        }
    }

    private void resetViewport() {
        // Fit viewport to the loaded days and the padded rate range
        long firstDay = exchangeRatesHistory.get(0).getRateDate() / DAY_IN_MILLISECONDS;
        long lastDay = exchangeRatesHistory.get(exchangeRatesHistory.size() - 1).getRateDate() / DAY_IN_MILLISECONDS;
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = yAxisMinValue;
        v.top = yAxisMaxValue;
        v.left = 0;
        v.right = lastDay - firstDay;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    private void setValues(List<Double> values) {
        rates = new float[values.size()];
        // Starting from the infinities lets the first value set both bounds.
        yAxisMaxValue = Float.NEGATIVE_INFINITY;
        yAxisMinValue = Float.POSITIVE_INFINITY;
        for (int i = 0; i < values.size(); ++i) {
            Float val = new Float(values.get(i));
            rates[i] = val;
            if (yAxisMaxValue < val) {
                yAxisMaxValue = val;
            }
            if (yAxisMinValue > val) {
                yAxisMinValue = val;
            }
        }

        // Spread is taken from absolute values; rates 10 and 12 give spread 2, padding 2/6, so the
        // bounds become about 9.667 and 12.333.
        final double max = Math.max(Math.abs(yAxisMinValue), Math.abs(yAxisMaxValue));
        final double min = Math.min(Math.abs(yAxisMinValue), Math.abs(yAxisMaxValue));
        double diapason = max - min;
        logger.d(diapason);
        // All rates equal, or a single rate, would give no spread; 1 is used instead, padding each
        // side by 1/6.
        if (diapason == 0) {
            diapason = 1;
        }
        yAxisMinValue = (float) (yAxisMinValue - diapason / CHART_LINE_PROPORTIONAL_MARGIN);
        yAxisMaxValue = (float) (yAxisMaxValue + diapason / CHART_LINE_PROPORTIONAL_MARGIN);
    }

    @Override
    public String getStackName() {
        return "EXCHANGE_RATES_STACK_NAME";
    }

    private void generateData() {

        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();

        for (int j = 0; j < rates.length; ++j) {
            String dateString = dateFormat.format(exchangeRatesHistory.get(j).getRateDate());
            // Get number of days from diapason start (gives 0 for first, 1 for second, etc)
            long firstDay = exchangeRatesHistory.get(0).getRateDate() / DAY_IN_MILLISECONDS;
            long curDay = exchangeRatesHistory.get(j).getRateDate() / DAY_IN_MILLISECONDS;
            values.add(new PointValue(curDay - firstDay,
                    rates[j]).setLabel(floatFormat.format(rates[j]).toCharArray(),
                    dateString));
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

        // Replaces any earlier chart data on every refresh.
        data = new LineChartData(lines);

        if (hasAxes) {
            Axis axisX = new Axis();
            axisX.setMaxLabelChars(MAX_X_AXIS_LABEL_CHARS);
            Axis axisY = new Axis();
            axisY.setMaxLabelChars(MAX_Y_AXIS_LABEL_CHARS);
            axisX.setAxisColor(LINE_COLOR);
            axisY.setAxisLabelColor(DASH_LINE_COLOR);
            axisY.setAxisColor(LINE_COLOR);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
            setDatesOnXAxis(axisX);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);

    }

    private void setDatesOnXAxis(Axis axis) {
        List<AxisValue> axisValues = new ArrayList<>();
        // Number of days to label, first and last day included
        int dayCount = (int) (exchangeRatesHistory.get(exchangeRatesHistory.size() - 1).getRateDate() /
                DAY_IN_MILLISECONDS - exchangeRatesHistory.get(0).getRateDate() / DAY_IN_MILLISECONDS + 1);
        for (int i = 0; i < dayCount; ++i) {
            AxisValue axisValue = new AxisValue(i);
            // Label i is the first item's timestamp plus i whole days, matching the x positions
            // built in generateData.
            axisValue.setLabel(getLabelForAxis(exchangeRatesHistory.get(0).getRateDate()
                    + i * DAY_IN_MILLISECONDS).toCharArray());
            axisValues.add(axisValue);
        }
        axis.setValues(axisValues);
    }

    private String getLabelForAxis(long dateLong) {
        // A new formatter on each call gives the shorter two-digit-year form used only for axis
        // labels.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
        return format.format(dateLong);
    }

    @Override
    public void onClick(View view) {
        // Get pushed TextView
        if (view.getId() == R.id.date_picker_start) {
            currentClickedPicker = datePickerStart;
            showDatePickerDialog();
        } else if (view.getId() == R.id.date_picker_end) {
            currentClickedPicker = datePickerEnd;
            showDatePickerDialog();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Redraws only when data is already loaded; before that, the next download draws using the
        // current radio choice.
        if (this.exchangeRatesHistory != null && this.exchangeRatesHistory.size() > 0) {
            refreshAndShowChart();
        }
    }

    private void showDatePickerDialog() {

        // The dialog gets the current range, the clicked field and the date format, with this
        // fragment as its OnDateSetListener.
        DialogFragment newFragment = DatePickerFragment.newInstance(startDate, endDate,
                currentClickedPicker, dateFormat, this);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    // Called when a date is picked in the date picker dialog
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Date not formatted
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        Date date = c.getTime();
        // Set formatted
        currentClickedPicker.setText(dateFormat.format(date));
        // Set origin in correct variable
        if (currentClickedPicker.getId() == R.id.date_picker_start) {
            startDate = new Date(date.getTime());
        } else {
            endDate = new Date(date.getTime());
        }
        // Each pick starts a fresh download, which supersedes any one still running.
        downloadExchangeRatesHistory();
    }

    @Override
    public void onDestroy() {
        // Clears the progress indicator that a still-running download may have shown.
        activity.showProgress(false);
        super.onDestroy();
    }

    private class DownloadExchangeRateHistoryTask extends MobileBankTask<List<ExchangeRateHistoryItem>> {

        DownloadExchangeRateHistoryTask(boolean showDialog) {
            super(showDialog);
        }

        @Override
        protected void onPreExecute() {
            // Uses the flag passed to the constructor; each download in this fragment passes true.
            activity.showProgress(showDialog);
        }

        @Override
        protected List<ExchangeRateHistoryItem> doInBackground(Void... params) {
            IBankService mbs = MobileBankService.getInstance();
            List<ExchangeRateHistoryItem> res = null;
            try {
                // A MobileBankException is logged and null is returned, which onPostExecute stores
                // as the history.
                res = mbs.getExchangeRatesHistory(currencyId, startDate.getTime(), endDate.getTime());
            } catch (MobileBankException e) {
                logger.e(e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(List<ExchangeRateHistoryItem> res) {
            // A superseded task stops here; the newer task handles progress and drawing.
            if (this != historyTask) {
                return;
            }
            activity.showProgress(false);
            // Overwrites the earlier history even with null or an empty list; the chart then stays
            // hidden and radio changes stop redrawing.
            exchangeRatesHistory = res;
            if (exchangeRatesHistory != null && exchangeRatesHistory.size() > 0) {
                refreshAndShowChart();
            }
        }
    }

    /**
     * Both callbacks are empty, so touching a point starts no extra action here.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {}

        @Override
        public void onValueDeselected() {}

    }

}
