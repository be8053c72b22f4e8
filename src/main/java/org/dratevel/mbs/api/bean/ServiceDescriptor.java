package org.dratevel.mbs.api.bean;

import java.util.List;

/**
 * The form of a payment service: its fields, the commission formula and the debt found.
 */
public class ServiceDescriptor {
	private List<FieldDescriptor> fieldDescriptors;
	private String commissionFormula;
	private int commissionFieldId;
	private double debt;
	private boolean canSaveInBasket;

	public List<FieldDescriptor> getFieldDescriptors() {
		return fieldDescriptors;
	}

	public String getCommissionFormula() {
		return commissionFormula;
	}

	public int getCommissionFieldId() {
		return commissionFieldId;
	}

	public double getDebt() {
		return debt;
	}

	public boolean isCanSaveInBasket() {
		return canSaveInBasket;
	}
}
