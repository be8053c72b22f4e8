/*
 * Lets the user pick Language.EN or Language.KA, stores the pick in Settings and refreshes the app
 * locale. The constructor reads the current language into both language and oldLanguage. A click
 * updates language, and when it then differs from oldLanguage, the owner activity starts
 * UnauthorizedActivity and finishes itself. The button for the active language is disabled, so
 * clicks normally come from the other one.
 */
package org.dratevel.ksbmobilebank.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.dratevel.ksbmobilebank.utils.Language;
import org.dratevel.ksbmobilebank.utils.Settings;

public class LanguageChooseDialog extends Dialog implements View.OnClickListener {

    private Button btnLangEn;
    private Button btnLangKa;

    private Language language;

    private Language oldLanguage;

    public LanguageChooseDialog(Context context) {
        // Callers must pass an Activity: the next statement casts the context to one and throws
        // ClassCastException otherwise.
        super(context);
        // The activity that the click restarts from.
        setOwnerActivity((Activity) context);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_language);
        btnLangEn = (Button) findViewById(R.id.choose_language_button_en);
        btnLangKa = (Button) findViewById(R.id.choose_language_button_ka);
        language = Settings.getLanguage();
        oldLanguage = language;

        btnLangKa.setOnClickListener(this);
        btnLangEn.setOnClickListener(this);
        showSelectedLanguage();
    }

    @Override
    public void onClick(View v) {
        if (v == btnLangEn) {
            selectLanguage(Language.EN);
        } else if (v == btnLangKa) {
            selectLanguage(Language.KA);
        }
        
        // Runs after selectLanguage has already refreshed the locale, so the refresh happens twice
        // per language click.
        App.getInstance().updateLocale();

        boolean languageChanged = false;
        
        // Compared with oldLanguage from construction; for example, EN at open and KA clicked
        // gives a change and a restart.
        if (oldLanguage != language)
        		{
        	languageChanged = true;
        }
        

        if (languageChanged) {
            // The owner activity is the one the dialog was built with. Finishing it keeps
            // old-locale screens off the back stack.
            getOwnerActivity().startActivity(new Intent(getOwnerActivity(), UnauthorizedActivity.class));
            getOwnerActivity().finish();
        }
        
        dismiss();

    }

    @Override
    public void show() {
        super.show();
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void showSelectedLanguage() {

        // Any value other than EN is shown as KA selected.
        if (language == Language.EN) {
            btnLangEn.setEnabled(false);
            btnLangKa.setEnabled(true);
            btnLangEn.setBackgroundResource(R.drawable.round_button_selector);
            btnLangKa.setBackgroundResource(R.drawable.round_shape_gray);
        } else {
            btnLangEn.setEnabled(true);
            btnLangKa.setEnabled(false);
            btnLangKa.setBackgroundResource(R.drawable.round_button_selector);
            btnLangEn.setBackgroundResource(R.drawable.round_shape_gray);
        }

    }

    /**
     * Public, so it can persist and apply a language without the restart check in onClick.
     */
    public void selectLanguage(Language language) {
        this.language = language;
        Settings.setLanguage(language);
        showSelectedLanguage();
        App.getInstance().updateLocale();
    }

}
