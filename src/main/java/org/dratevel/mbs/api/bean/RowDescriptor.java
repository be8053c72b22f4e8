/*
 * Carries one row of a JSON form description: its position index, a label, a hidden flag and the
 * list of field descriptors in that row. It has only getters and setters with no checks, so nulls
 * and any index pass through unchanged.
 */
package org.dratevel.mbs.api.bean;

import java.util.List;

/**
 * JSON DTO for RowDescriptor.
 */
public class RowDescriptor {

	private int index;
	private String rowLabel;
	private boolean hidden;
	
	private List<FieldDescriptor> inputDescs;
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getRowLabel() {
		return rowLabel;
	}
	public void setRowLabel(String rowLabel) {
		this.rowLabel = rowLabel;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public List<FieldDescriptor> getInputDescs() {
		return inputDescs;
	}
	public void setInputDescs(List<FieldDescriptor> inputDescs) {
		this.inputDescs = inputDescs;
	}
}
