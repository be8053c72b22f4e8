/*
 * Shows the rules as HTML read from assets, lets the user switch the text between KA and EN, and
 * optionally takes an accept or decline answer. onCreate reads the "showButtons" extra. When true,
 * it forces the language to KA, turns zero-balance accounts visible and wires the accept and
 * decline buttons. When false, it hides that button row and adds an action-bar back button.
 * Language clicks go through updateLang, which stores the language and relabels the views, and
 * then through disableKaButton or disableEnButton, which reload the matching asset and swap which
 * language button is active.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.utils.Language;
import org.dratevel.ksbmobilebank.utils.Settings;

public class RulesActivity extends CustomActivity implements View.OnClickListener {

	public static final String PATH_RULES_GEO = "rules/rules_geo.html";
	public static final String PATH_RULES_ENG = "rules/rules_en.html";

	private Button agreeButton, declineButton, btnLangEn, btnLangKa;
	private TextView rulesTextViewData, rulesTextViewQuestion;

	/**
	 * Reads an asset as UTF-8 and appends its lines with no separator, so line breaks are lost;
	 * the text is always passed to Html.fromHtml, where markup rather than newlines sets the
	 * layout. On any exception the trace is printed and the text read so far is returned, which is
	 * empty if the open failed; buf is created before anything can throw, so the return never
	 * dereferences null.
	 */
	private String getStringFromAssets(String path) {
		StringBuilder buf = null;
		try {
			buf = new StringBuilder();
			InputStream data = getAssets().open(path);

			BufferedReader in =
					new BufferedReader(new InputStreamReader(data, "UTF-8"));
			String str;

			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);

		// A missing extra counts as true, so a plain launch asks for acceptance;
		// UnauthorizedActivity's menu passes false to show the rules read-only.
		final boolean shouldShowButtons = getIntent().getBooleanExtra("showButtons", true);

		agreeButton = (Button) findViewById(R.id.btn_rules_accept);
		declineButton = (Button) findViewById(R.id.btn_rules_decline);
		rulesTextViewData = (TextView) findViewById(R.id.rules_textview_data);
		rulesTextViewQuestion = (TextView) findViewById(R.id.rules_textview);
		btnLangEn = (Button) findViewById(R.id.choose_language_button_en);
		btnLangKa = (Button) findViewById(R.id.choose_language_button_ka);


		// hide the accept/decline buttons when the caller asks not to show them
		if (!shouldShowButtons) {
			findViewById(R.id.rules_buttons_linear).setVisibility(View.GONE);
			initActionBarWithBackButton();
		} else {
			// In accept mode the language is reset to KA and the locale refreshed before the
			// language check further down.
			Settings.setLanguage(Language.KA);
			app.updateLocale();

			Settings.setZeroBalanceAccountsVisibility(true);

			agreeButton.setOnClickListener(this);
			declineButton.setOnClickListener(this);
		}
		btnLangKa.setOnClickListener(this);
		btnLangEn.setOnClickListener(this);

		rulesTextViewData.setText(Html.fromHtml(
				"" + getStringFromAssets(RulesActivity.PATH_RULES_ENG)));
		// The stored language picks both the text and the button state; any language other than EN
		// takes the KA branch.
		if (Settings.getLanguage() == Language.EN) {
			disableEnButton();
		} else {
			disableKaButton();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionBar bar = getCustomLayoutActionBar();
		showActionBarToggle(bar, false);

		// Whenever this screen resumes, a logged-in session is ended.
		if (app.isLoggedIn()) {
			app.logout();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.choose_language_button_ka:
				updateLang(Language.KA);
				disableKaButton();
				break;
			case R.id.choose_language_button_en:
				updateLang(Language.EN);
				disableEnButton();
				break;
			case R.id.btn_rules_accept: {
				// Stores true under RULES_ACCEPTED_KEY, opens UnauthorizedActivity and finishes,
				// so Back does not return to the rules.
				Settings.setBooleanProperty("RULES_ACCEPTED_KEY", true);
				startActivity(new Intent(RulesActivity.this, UnauthorizedActivity.class));
				finish();
			}
			break;
			case R.id.btn_rules_decline: {
				// Stores false under the same key and closes the screen without opening anything
				// else.
				Settings.setBooleanProperty("RULES_ACCEPTED_KEY", false);
				finish();
			}
			break;
		}
	}

	/**
	 * Shows the KA text and marks KA as active by disabling its button and giving it the selector
	 * background, while EN is re-enabled with the gray shape. Each call reads the asset again.
	 */
	private void disableKaButton() {
		rulesTextViewData.setText(Html.fromHtml("" + getStringFromAssets(RulesActivity.PATH_RULES_GEO)));
		btnLangEn.setEnabled(true);
		btnLangKa.setEnabled(false);

		btnLangKa.setBackgroundResource(R.drawable.round_button_selector);
		btnLangEn.setBackgroundResource(R.drawable.round_shape_gray);
	}

	/**
	 * Mirror of disableKaButton for EN: loads rules_en.html, disables the EN button and grays the
	 * KA one.
	 */
	private void disableEnButton() {
		rulesTextViewData.setText(Html.fromHtml("" + getStringFromAssets(RulesActivity.PATH_RULES_ENG)));
		btnLangEn.setEnabled(false);
		btnLangKa.setEnabled(true);

		btnLangEn.setBackgroundResource(R.drawable.round_button_selector);
		btnLangKa.setBackgroundResource(R.drawable.round_shape_gray);
	}

	/**
	 * Only the three labels come from string resources; the rules body does not, so onClick
	 * reloads it through the disable methods right after this call.
	 */
	private void updateLang(Language lang) {
		Settings.setLanguage(lang);
		app.updateLocale();
		updateStrings();
	}

	private void updateStrings() {
		rulesTextViewQuestion.setText(getString(R.string.rules));
		agreeButton.setText(getString(R.string.btn_rules_accept));
		declineButton.setText(getString(R.string.btn_rules_decline));

	}
}
