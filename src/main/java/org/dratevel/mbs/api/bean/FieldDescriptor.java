/*
 * Holds one form field's type, label, value and display flags as received. Only value can change
 * after creation, which lets a caller write the user's entry back into the same descriptor.
 */
package org.dratevel.mbs.api.bean;

import java.util.List;
import java.util.Map;

/**
 * One field of a service form. selectItems maps hold "name" (label) and "key" (value).
 */
public class FieldDescriptor {
	private int fieldId;
	private ActionType actionType;
	private FieldType fieldType;
	private InputType inputType;
	private String rowLabel;
	private String value;
	private String hint;
	private String pattern;
	private String error;
	private List<Map<String, String>> selectItems;
	private boolean hidden;
	private boolean editable;
	private boolean forSend;

	public int getFieldId() {
		return fieldId;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public InputType getInputType() {
		return inputType;
	}

	public String getRowLabel() {
		return rowLabel;
	}

	public String getValue() {
		return value;
	}

	/**
	 * This is the only setter, so a filled form differs from the received one only in its values.
	 * Every other property stays as the server sent it.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getHint() {
		return hint;
	}

	public String getPattern() {
		return pattern;
	}

	public String getError() {
		return error;
	}

	public List<Map<String, String>> getSelectItems() {
		return selectItems;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isForSend() {
		return forSend;
	}
}
