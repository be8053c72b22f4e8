/*
 * Builds and shows Android views for payment forms and general screens: toasts, dialogs, keyboard
 * hiding, screen sizes, and labelled spinners, edit texts and buttons built from FieldDescriptor
 * and ServiceDescriptor data. Each form builder starts from getBasicLinearLayout, a vertical
 * layout holding a label, then appends its widget and usually a divider. The widget takes the
 * field id, so getValueForField can later find it in the content view and read back a key or text.
 * Fields named in a commission set get change listeners, matched through shouldBindWithListener.
 * Many methods take their context from CustomActivity.getCurrentActivity, so they need a current
 * activity.
 */
package org.dratevel.ksbmobilebank.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Set;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.ui.adapters.DefaultSpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.components.MaskedEditText;
import org.dratevel.ksbmobilebank.ui.listeners.ServiceDebtVerifyFieldChangeListener;
import org.dratevel.ksbmobilebank.ui.listeners.ServicePerformPaymentFieldChangeListener;
import org.dratevel.mbs.api.bean.ActionType;
import org.dratevel.mbs.api.bean.FieldDescriptor;
import org.dratevel.mbs.api.bean.InputType;
import org.dratevel.mbs.api.bean.ServiceDescriptor;

public class UiUtils {

    /**
     * Shared image loader listener that shows a progress bar while an image loads; each target
     * view's tag must be a ProgressBar or null, because the tag is cast without a check.
     */
    public static SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ProgressBar pb = (ProgressBar) view.getTag();
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ProgressBar pb = (ProgressBar) view.getTag();
            if (pb != null) {
                pb.setVisibility(ProgressBar.INVISIBLE);
            }
            // Only these three image ids are tinted: their drawable is recoloured white with
            // SRC_ATOP, which keeps the image's alpha shape and replaces its colours, and is then
            // set back on the view.
            if (view.getId() == R.id.operations_shortcut_image_view || view.getId() == R.id.mobile_tab || view.getId() == R.id.communal_tab) {
                Drawable drawable = ((ImageView) view).getDrawable();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((ImageView) view).setImageDrawable(drawable);
            }
        }
    };
    /**
     * Shared between showGPSDialog and resetDialog; null means the next showGPSDialog call builds
     * a new dialog.
     */
    static Dialog gpsDialog;

    /**
     * The toast uses the activity's base context rather than the activity itself.
     */
    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns 0 when the activity has no action bar, because getActionBar then yields null and the
     * NullPointerException is swallowed.
     */
    public static int getActionBarHeight(Activity activity) {
        int result = 0;
        try {
            result = activity.getActionBar().getHeight();
        } catch (NullPointerException ignored) {

        }
        return result;
    }

    /**
     * Places the view's top at the bottom of the usable area: screen height minus action bar and
     * status bar, e.g. 1920 - 168 - 72 = 1680 px. The tag is set to false for later readers.
     */
    public static void configureUndoView(View undoView, Activity activity) {
        Context c = undoView.getContext();
        undoView.setY(getScreenSize(c).y - getActionBarHeight(activity) - getStatusBarHeight(c));
        undoView.setTag(false);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name; an id of 0 means it is
        // absent, and the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Needs a current activity from CustomActivity and shows on its base context.
     */
    public static void showToast(String message) {
        Toast.makeText(CustomActivity.getCurrentActivity().getBaseContext(), message, Toast.LENGTH_LONG).show();
    }


    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the display's width in x and height in y, in pixels.
        display.getSize(size);
        return size;
    }

    public static LinearLayout getBasicLinearLayout(LinearLayout.LayoutParams layoutParams, FieldDescriptor fd) {
        return getBasicLinearLayout(layoutParams, fd, null);
    }

    /**
     * With a basket id the label text is empty instead of the field's row label; the vertical
     * orientation stacks later widgets under the label.
     */
    public static LinearLayout getBasicLinearLayout(LinearLayout.LayoutParams layoutParams, FieldDescriptor fd, String basketId) {
        LinearLayout mainLayout = new LinearLayout(CustomActivity.getCurrentActivity().getApplicationContext());
        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(createLabel(basketId == null ? fd.getRowLabel() : "", CustomActivity.getCurrentActivity().getApplicationContext(), layoutParams));
        return mainLayout;
    }

    public static Drawable getDrawable(int source, Context ctx){
        // From Lollipop on, the overload that takes a theme is used, here with null; older
        // versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ctx.getResources().getDrawable(source, null);
        } else
            return ctx.getResources().getDrawable(source);
    }

    /**
     * Builds a labelled action button whose id is the field id. A DebtVerify field gets the debt
     * listener and a default debt_verify title. Any other field gets the payment listener, and the
     * layout's tag holds the button so callers can reach it. Outside a basket, addTo is inserted
     * between label and button and an empty value falls back to perform_payment. In a basket the
     * title is always add_basket_item, whatever the value.
     */
    public static LinearLayout createButtonWithLabel(final FieldDescriptor fd,
                                                     LinearLayout.LayoutParams lp,
                                                     View.OnClickListener debtVerifyListener,
                                                     View.OnClickListener performPaymentListener,
                                                     String basketId,
                                                     View addTo) {
        Context context;
        context = CustomActivity.getCurrentActivity().getApplicationContext();
        LinearLayout mainLayout = getBasicLinearLayout(lp, fd
                , basketId);
        Button button = new Button(context);
        button.setLayoutParams(lp);
        button.setTextColor(Color.WHITE);
        button.setId(fd.getFieldId());
        boolean isValueEmpty = TextUtils.isEmpty(fd.getValue());
        String buttonTitle = fd.getValue();

        if (fd.getActionType().equals(ActionType.DebtVerify)) {
            if (isValueEmpty) {
                buttonTitle = context.getString(R.string.debt_verify);
            }
            button.setOnClickListener(debtVerifyListener);
            button.setBackgroundResource(R.drawable.action_button_background_purple);
        } else {
            if (basketId == null) {
                mainLayout.addView(addTo);
                if (isValueEmpty) {
                    buttonTitle = context.getString(R.string.perform_payment);
                }

            } else {
                buttonTitle = context.getString(R.string.add_basket_item);
            }
            button.setBackgroundResource(R.drawable.action_button_selector_purple);
            button.setOnClickListener(performPaymentListener);
            mainLayout.setTag(button);
        }
        button.setText(buttonTitle);
        mainLayout.addView(button);
        return mainLayout;
    }

    public static void hideKeyboard(Activity activity, EditText et) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the given field's window token.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currFocus = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the call does nothing.
        if (currFocus != null) {
            imm.hideSoftInputFromWindow(currFocus.getWindowToken(), 0);
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the device density over the 160 dpi baseline: at 480 dpi, 10 dp gives 10 *
        // (480 / 160) = 30 px. The float cast avoids integer division.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Builds a labelled spinner followed by a divider. The adapter gets values and keys, and
     * getValueForField later reads keys by the selected position, so key i belongs with value i.
     */
    public static LinearLayout createSpinnerWithLabel(FieldDescriptor fd,
                                                      LinearLayout.LayoutParams linLayParams,
                                                      String[] values,
                                                      String[] keys, ViewGroup root,
                                                      View contentView,
                                                      ServiceDescriptor sd,
                                                      Set<String> commissionFields) {

        Context context = CustomActivity.getCurrentActivity().getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mainLayout = getBasicLinearLayout(linLayParams, fd);
        Spinner spinner = (Spinner) inflater.inflate(R.layout.spinner, root, false);
        spinner.setId(fd.getFieldId());
        DefaultSpinnerAdapter spinnerArrayAdapter = new DefaultSpinnerAdapter(values, keys, context);
        spinner.setAdapter(spinnerArrayAdapter);
        mainLayout.addView(spinner);
        int i = 0;
        String chosenValue = fd.getValue();

        // Selects the first key equal to the field's value. If none matches, the spinner keeps its
        // default selection and no debt listener is attached. For DebtVerify the listener gets the
        // starting index and is stored in the spinner's tag.
        while (i < keys.length) {
            if (keys[i].equals(chosenValue)) {
                spinner.setSelection(i);
                if (fd.getActionType().equals(ActionType.DebtVerify)) {
                    ServiceDebtVerifyFieldChangeListener spinnerItemSelectedListener = new ServiceDebtVerifyFieldChangeListener(i, spinner);
                    spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
                    spinner.setTag(spinnerItemSelectedListener);
                }
                break;
            }
            i++;
        }
        // A PerformPayment field whose id appears in the commission set gets a listener working on
        // the content view and service descriptor, whether or not the value matched a key.
        if (fd.getActionType().equals(ActionType.PerformPayment) && shouldBindWithListener(commissionFields, fd.getFieldId())) {
            ServicePerformPaymentFieldChangeListener spinnerItemSelectedListener = new ServicePerformPaymentFieldChangeListener(contentView, sd, commissionFields);
            spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        }
        mainLayout.addView(getDividerView(context));


        return mainLayout;
    }


    public static int getFlagForCurrency(String curr, Context ctx) {
        // The resource name is flag_ plus the lower-cased code, so "USD" looks up the drawable
        // flag_usd in this package.
        int resourceId = ctx.getResources().getIdentifier("flag_" + curr.toLowerCase(), "drawable", ctx.getPackageName()); // look for resource
        // getIdentifier returns 0 when no drawable matches, and that 0 is mapped to -1.
        if (resourceId == 0) {
            resourceId = -1; // no flag like that
        }
        return resourceId;
    }

    /**
     * Builds a labelled edit text followed by a divider, setting error, mask, editability, input
     * type, hint, id and starting value from the field descriptor.
     */
    public static LinearLayout createEditTextWithLabel(FieldDescriptor fd, LinearLayout.LayoutParams linLayParams, ViewGroup root, View contentView, ServiceDescriptor sd, Set<String> commissionFields) {
        Context context = CustomActivity.getCurrentActivity().getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String text;

        LinearLayout mainLayout = getBasicLinearLayout(linLayParams, fd);
        MaskedEditText et = (MaskedEditText) inflater.inflate(R.layout.edittext, root, false);
        et.setLayoutParams(linLayParams);
        et.setCursorVisible(true);

        if (!TextUtils.isEmpty(fd.getError())) {
            et.setError(fd.getError());
        }

        // Only patterns that contain # are used as masks; a pattern without # is ignored.
        if (!TextUtils.isEmpty(fd.getPattern()) && fd.getPattern().contains("#")) {
            et.setMask(fd.getPattern());
        }

        // A read-only field is disabled, unfocusable and unclickable and uses the drawer text
        // colour; an editable one gets the service edit text background and main text colour.
        if (!fd.isEditable()) {
            et.setEnabled(false);
            et.setFocusable(false);
            et.setClickable(false);
            et.setTextColor(context.getResources().getColor(R.color.drawer_item_text_color));

        } else {
            et.setBackgroundResource(R.drawable.service_edittext_shape);
            et.setTextColor(context.getResources().getColor(R.color.service_et_main_txt_color));
        }

        // NUMBER and DECIMAL set the keyboard type; any other or null input type leaves the
        // inflated layout's setting.
        if (fd.getInputType() != null) {
            if (fd.getInputType().equals(InputType.NUMBER)) {
                et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            } else if (fd.getInputType().equals(InputType.DECIMAL)) {
                et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }
        et.setHint(fd.getHint());
        et.setHintTextColor(context.getResources().getColor(R.color.service_hint_color));
        et.setId(fd.getFieldId());

        // A null or empty value becomes "", so text is never null for the checks below.
        text = TextUtils.isEmpty(fd.getValue()) ? "" : fd.getValue();
        et.setText(text);
        // Listeners are added after setText, so the starting value does not fire them. A
        // DebtVerify listener is attached only when the field starts with a value, which it
        // receives, and it is kept in the tag.
        if (!text.equals("") && fd.getActionType().equals(ActionType.DebtVerify)) {
            ServiceDebtVerifyFieldChangeListener filedChangeListener = new ServiceDebtVerifyFieldChangeListener(text, et);
            et.addTextChangedListener(filedChangeListener);
            et.setTag(filedChangeListener);
        }
        // For PerformPayment, a field named in the commission set gets a commission listener.
        // Otherwise, if the formula has no x and this field is the commission field, the formula
        // itself becomes the text, e.g. a formula "1.5" fills the field with 1.5.
        if (fd.getActionType().equals(ActionType.PerformPayment)) {
            if (shouldBindWithListener(commissionFields, fd.getFieldId())) {
                ServicePerformPaymentFieldChangeListener filedChangeListener = new ServicePerformPaymentFieldChangeListener(contentView, sd, commissionFields);
                et.addTextChangedListener(filedChangeListener);
            } else if (sd.getCommissionFormula() != null && !sd.getCommissionFormula().contains("x") && fd.getFieldId() == sd.getCommissionFieldId()) {
                et.setText(sd.getCommissionFormula());
            }
        }

        mainLayout.addView(et);
        mainLayout.addView(getDividerView(context));
        return mainLayout;
    }

    /**
     * Returns a 2 px high, full-width line in the service blue colour, with 10 dp side margins and
     * an 8 dp top margin.
     */
    public static View getDividerView(Context context) {
        View v = new View(context);
        v.setBackgroundColor(context.getResources().getColor(R.color.service_blue_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params.setMargins((int) convertDpToPixel(10, context), (int) convertDpToPixel(8, context), (int) convertDpToPixel(10, context), 0);
        v.setLayoutParams(params);
        return v;
    }

    /**
     * The button labelled Ok cancels the dialog; because the dialog is cancelable, back also
     * closes it.
     */
    public static void showOkDialog(Activity activity, String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int id) {
                        dlg.cancel();
                    }
                });
        dialog.create().show();
    }

    /**
     * Reads back a field's entered value. A hidden field returns the descriptor's own value. A
     * spinner gives the key at its selected position. An empty edit text is shaken with the
     * warning background and yields null, and so does any other view type or a missing view with
     * that id.
     */
    public static String getValueForField(FieldDescriptor fd, View contentView) {

        if (!fd.isHidden()) {
            View v = contentView.findViewById(fd.getFieldId());
            String valKey;
            if (v instanceof Spinner) {
                Spinner spinner = (Spinner) v;
                DefaultSpinnerAdapter spinnerAdapter = (DefaultSpinnerAdapter) spinner.getAdapter();
                valKey = spinnerAdapter.getKeys()[spinner.getSelectedItemPosition()];
                return valKey;
            } else if (v instanceof EditText) {
                EditText et = (EditText) v;
                valKey = et.getText().toString();
                if (TextUtils.isEmpty(valKey)) {
                    UiUtils.shakeView(et, true, contentView.getContext());
                } else {
                    return valKey;
                }
            }
        } else {
            return fd.getValue();
        }
        return null;
    }

    /**
     * True when any commission variable, once every y and x is removed, parses to the field id:
     * "x12" and "y12" both match field 12. A null set gives false; a name with other non-digit
     * characters makes parseInt throw NumberFormatException.
     */
    public static boolean shouldBindWithListener(Set<String> commissionFields, int fieldId) {
        boolean shouldBindWithListener = false;
        if (commissionFields != null) {
            for (String commissionVar : commissionFields) {
                if (Integer.parseInt(commissionVar.replace("y", "").replace("x", "")) == fieldId) {
                    shouldBindWithListener = true;
                }
            }
        }
        return shouldBindWithListener;
    }

    /**
     * The label shares the caller's layout params and centres its text vertically.
     */
    public static TextView createLabel(String text, Context c, LinearLayout.LayoutParams layoutParams) {
        TextView textView = new TextView(c);
        textView.setText(text);
        textView.setTextColor(c.getResources().getColor(R.color.service_blue_color));
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Can first swap the background to the warning shape, then plays the wiggle animation; the
     * background change remains after the animation ends.
     */
    public static void shakeView(View v, boolean withBackground, Context context) {
        if (withBackground) {
            v.setBackgroundResource(R.drawable.money_transfer_edittext_warning_shape);
        }
        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wiggle_anim));
    }

    /**
     * requestWindowFeature must come before setContentView, since Android rejects feature requests
     * once content is set. The dialog is returned unshown and bound to the current activity.
     */
    public static Dialog createProgressDialog() {
        final Dialog dialog = new Dialog(CustomActivity.getCurrentActivity(), R.style.ProgressDialogTheme);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar_view);

        return dialog;
    }

    /**
     * Reads the customFont attribute from the given attributes and returns null when it is not
     * set. The TypedArray is recycled before returning, so it must not be read afterwards.
     */
    public static String getFontNameFromAttr(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String fontName = ta.getString(R.styleable.CustomFont_customFont);
        ta.recycle();
        return fontName;
    }


    /**
     * Callback for the GPS dialog, given the dialog and the id of the clicked yes or no button.
     */
    public interface DialogClickListener {
        void onClick(Dialog dialog, int which);
    }

    /**
     * Shows the shared GPS prompt, building it on first use with this message resource and
     * listener. Later calls only show the existing dialog if it is not already showing, so it
     * keeps the first message and listener until resetDialog.
     */
    public static void showGPSDialog(int message, final DialogClickListener listener) {
        // A dialog of an earlier call is built afresh once if it fails; a fresh one is not retried.
        boolean fresh = gpsDialog == null;
        try {
            if (gpsDialog == null) {
                gpsDialog = new Dialog(CustomActivity.getCurrentActivity());
                gpsDialog.setCancelable(false);
                gpsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                gpsDialog.setOwnerActivity(CustomActivity.getCurrentActivity());
                gpsDialog.setContentView(R.layout.yes_no_dialog);

                TextView msg = (TextView) gpsDialog.findViewById(R.id.yes_no_dlg_message);
                msg.setText(message);
                View.OnClickListener viewClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(gpsDialog, v.getId());
                        gpsDialog.dismiss();
                    }
                };

                gpsDialog.findViewById(R.id.yes_btn).setOnClickListener(viewClickListener);
                gpsDialog.findViewById(R.id.no_btn).setOnClickListener(viewClickListener);

            }
            if (!gpsDialog.isShowing()) {
                gpsDialog.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing drops the cached dialog before the single
            // retry.
            UiUtils.resetDialog();
            if (!fresh)
                UiUtils.showGPSDialog(message, listener);
        }

    }

    /**
     * Clears the cached GPS dialog, so the next showGPSDialog builds one with its own message and
     * listener.
     */
    public static void resetDialog() {
        gpsDialog = null;
    }
}
