/*
 * Holds a saved transfer and lets Android components pass it around as a Parcel. The private
 * constructor and writeToParcel must handle the five fields in the same order. CREATOR is the
 * entry point the platform calls to rebuild instances. Every field but shouldBeDeleted has a
 * setter, so that flag is false after the public constructor and is set only by unparcelling.
 */
package org.dratevel.mbs.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * A saved transfer. operationType is a TransferOperationType name; each map of template holds
 * "key" (a TemplateKey name) and "value".
 */
public class Template implements Parcelable {

	/**
	 * Parcelable requires this field. newArray only allocates an array of nulls for the platform
	 * to fill.
	 */
	public static final Creator<Template> CREATOR = new Creator<Template>() {
		@Override
		public Template createFromParcel(Parcel in) {
			return new Template(in);
		}

		@Override
		public Template[] newArray(int size) {
			return new Template[size];
		}
	};

	private String id;
	private String operationType;
	private String templateName;
	private List<Map<String, String>> template;
	private boolean shouldBeDeleted;

	public Template() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	@SuppressWarnings("unchecked")
	private Template(Parcel in) {
		id = in.readString();
		operationType = in.readString();
		templateName = in.readString();
		// The list and its maps are rebuilt with this class's class loader, which is why the
		// constructor carries the unchecked suppression.
		template = in.readArrayList(Template.class.getClassLoader());
		// The flag travels as one byte, 1 for true and 0 for false. Any non-zero byte therefore
		// reads back as true.
		shouldBeDeleted = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(operationType);
		dest.writeString(templateName);
		dest.writeList(template);
		dest.writeByte((byte) (shouldBeDeleted ? 1 : 0));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public List<Map<String, String>> getTemplate() {
		return template;
	}

	public void setTemplate(List<Map<String, String>> template) {
		this.template = template;
	}

	public boolean isShouldBeDeleted() {
		return shouldBeDeleted;
	}
}
