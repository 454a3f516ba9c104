/*
 * Quantity ladder that matches when the group's total for the field falls within a band. The band
 * runs from the baseline quantity times the minimum rate to the baseline times the maximum rate,
 * with each rate read as a percentage.
 */
package kd.occ.occpibc.engine.common.kpi.ladder;

import java.math.BigDecimal;

import kd.occ.occpibc.engine.common.GroupCalcResult;

/**
 *
 * 数量百分比条线
 *
 */
public class QtyRateLadder extends AbstractLadder {

	
	/**
	 * Must be set whenever either rate is non-null and non-zero, since it is multiplied in
	 * compare.
	 */
	private BigDecimal baseLineQty;
	
	private BigDecimal minQtyRate;
	
	private BigDecimal maxQtyRate;
	

	public QtyRateLadder(BigDecimal baseLineQty,BigDecimal minQtyRate,
			BigDecimal maxQtyRate) {
		this.baseLineQty=baseLineQty;
		this.minQtyRate=minQtyRate;
		this.maxQtyRate=maxQtyRate;
	}
	
	public BigDecimal getBaseLineQty() {
		return baseLineQty;
	}

	public void setBaseLineQty(BigDecimal baseLineQty) {
		this.baseLineQty = baseLineQty;
	}

	public BigDecimal getMinQtyRate() {
		return minQtyRate;
	}

	public void setMinQtyRate(BigDecimal minQtyRate) {
		this.minQtyRate = minQtyRate;
	}

	public BigDecimal getMaxQtyRate() {
		return maxQtyRate;
	}

	public void setMaxQtyRate(BigDecimal maxQtyRate) {
		this.maxQtyRate = maxQtyRate;
	}

	@Override
	public boolean compare(GroupCalcResult row) {
		BigDecimal totalQty = row.get(this.getField());
		if (totalQty == null) {
			return false;
		}
		// The lower bound is inclusive, and a null minimum removes it. With a baseline of 50 and a
		// minimum of 60, a total of 30 qualifies.
		boolean isGreater=minQtyRate==null ||
			totalQty.compareTo(baseLineQty.multiply(minQtyRate.divide(BigDecimal.valueOf(100))))>=0;
		// The upper bound is exclusive, and a null or zero maximum removes it. With a baseline of
		// 50 and a maximum of 100, a total of 50 fails.
		boolean isLess=maxQtyRate==null || maxQtyRate.compareTo(BigDecimal.ZERO)==0 ||
			totalQty.compareTo(baseLineQty.multiply(maxQtyRate.divide(BigDecimal.valueOf(100))))<0;
		return (totalQty!=null && isGreater && isLess);
	}

}
