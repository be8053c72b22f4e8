/*
 * Asks for a template name, writes it into the given Template and sends that template to
 * RequestInvoker, either to create it or to modify it as the create flag chose. It reuses the
 * basket-create layout and relabels its label and button with template strings, so it relies on
 * that layout's ids.
 */
package org.dratevel.ksbmobilebank.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.Template;

public class TemplateNameDialog extends Dialog implements View.OnClickListener{

	
	private EditText templateNameET;
	
	private TextView createLabel;
	
	private TextView createButton;
	
	private boolean create;
	
	private Template template;
	
	/**
	 * Kept for string lookup and cast to AuthorizedActivity when creating, so a create dialog
	 * needs such an activity.
	 */
	private Activity activity;
	
	
	public TemplateNameDialog(Activity activity, boolean create, Template template) {
		super(activity);
		this.create = create;
		this.activity = activity;
		this.template = template;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_basket_create);
		
		createLabel = (TextView) findViewById(R.id.enter_basket_name_et);
		createButton = (TextView) findViewById(R.id.create_basket);
		templateNameET = (EditText) findViewById(R.id.basket_name_et);
		// The flag only picks the button text here; onClick reads it again to pick the request.
		if(create) {
			createButton.setText(activity.getString(R.string.create_template));
		} else {
			createButton.setText(activity.getString(R.string.change_template_name));
		}
		createLabel.setText(activity.getString(R.string.enter_template_name));
		createButton.setOnClickListener(this);
		setCancelable(true);
	}
	
	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.create_basket) {
			if(templateNameET.getText().length() > 0) {
				// Changes the name on the caller's Template object itself before sending it.
				template.setTemplateName(templateNameET.getText().toString());
				if(create) {
					RequestInvoker.getInstance().createTemplate(template, (AuthorizedActivity)activity);
				} else {
					RequestInvoker.getInstance().modifyTemplate(template);
				}
				dismiss();
			} else {
				// Empty input shows a toast and leaves the dialog open.
				UiUtils.showToast(getContext().getString(R.string.enter_template_name));
			}
		}
	}
	
	@Override 
	public void show() {
		super.show();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
