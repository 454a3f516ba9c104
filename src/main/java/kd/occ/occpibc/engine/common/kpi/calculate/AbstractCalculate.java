/*
 * Base for rebate calculators that turn one dataset row into a rebate amount. init supplies the
 * percent, per-unit amount and fixed amount, and setFieldIndex supplies the row columns holding
 * the amount and quantity. Both should be called before calculate, because each subclass reads one
 * parameter and possibly one column. Unset indexes default to column 0.
 */
package kd.occ.occpibc.engine.common.kpi.calculate;

import java.math.BigDecimal;

import kd.bos.algox.RowX;

public abstract class AbstractCalculate {

	/**
	 * Column position of the amount in the RowX that calculate receives.
	 */
	private int amountFieldIndex;

	/**
	 * Column position of the quantity in the same row.
	 */
	private int qtyFieldIndex;

	private BigDecimal ipercent;

	private BigDecimal iamount;

	private BigDecimal ifixedamount;

	public void init(BigDecimal ipercent, BigDecimal iamount, BigDecimal ifixedamount) {
		this.ipercent = ipercent;
		this.iamount = iamount;
		this.ifixedamount = ifixedamount;
	}

	public void setFieldIndex(int amountFieldIndex, int qtyFieldIndex) {
		this.amountFieldIndex = amountFieldIndex;
		this.qtyFieldIndex = qtyFieldIndex;
	}

	public abstract BigDecimal calculate(RowX row);

	public int getAmountFieldIndex() {
		return amountFieldIndex;
	}

	public void setAmountFieldIndex(int amountFieldIndex) {
		this.amountFieldIndex = amountFieldIndex;
	}

	public int getQtyFieldIndex() {
		return qtyFieldIndex;
	}

	public void setQtyFieldIndex(int qtyFieldIndex) {
		this.qtyFieldIndex = qtyFieldIndex;
	}

	public BigDecimal getIpercent() {
		return ipercent;
	}

	public void setIpercent(BigDecimal ipercent) {
		this.ipercent = ipercent;
	}

	public BigDecimal getIamount() {
		return iamount;
	}

	public void setIamount(BigDecimal iamount) {
		this.iamount = iamount;
	}

	public BigDecimal getIfixedamount() {
		return ifixedamount;
	}

	public void setIfixedamount(BigDecimal ifixedamount) {
		this.ifixedamount = ifixedamount;
	}

}
