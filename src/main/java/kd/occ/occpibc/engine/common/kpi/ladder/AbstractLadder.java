/*
 * Base ladder tier holding the KPI field name it reads, a group number, and three rebate
 * parameters: a rebate rate, a per-unit rebate and a fixed amount. Kpi sets the field on each
 * ladder, and compareLadder uses compare to pick the first ladder that matches a group's totals.
 */
package kd.occ.occpibc.engine.common.kpi.ladder;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.occ.occpibc.engine.common.GroupCalcResult;

/**
 *
 * 翻斗条线
 *
 * A plain instance never matches because compare returns false; subclasses override it.
 */
public class AbstractLadder implements Serializable {

	private static final long serialVersionUID = 3172828342092233726L;

	// 指标值
	private String field;

	/**
	 * Starts at 0 rather than null, so getGroupNo returns a value even when no group is assigned.
	 */
	private Integer groupNo = 0;

	// 返利率
	private BigDecimal rebatepoint;

	// 单位返利
	private BigDecimal unitrebate;

	// 固定返利金额
	private BigDecimal fixedamount;

	public String getField() {
		return field;
	}

	public boolean compare(GroupCalcResult group) {
		return false;
	}

	public void setField(String field) {
		this.field = field;
	}

	public BigDecimal getRebatepoint() {
		return rebatepoint;
	}

	public void setRebatepoint(BigDecimal rebatepoint) {
		this.rebatepoint = rebatepoint;
	}

	public BigDecimal getUnitrebate() {
		return unitrebate;
	}

	public void setUnitrebate(BigDecimal unitrebate) {
		this.unitrebate = unitrebate;
	}

	public BigDecimal getFixedamount() {
		return fixedamount;
	}

	public void setFixedamount(BigDecimal fixedamount) {
		this.fixedamount = fixedamount;
	}

	public Integer getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(Integer groupNo) {
		this.groupNo = groupNo;
	}

}
