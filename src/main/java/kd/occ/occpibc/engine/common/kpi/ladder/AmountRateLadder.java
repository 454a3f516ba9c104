/*
 * Amount ladder that matches when the group's total for the field falls within a band. The band's
 * bounds are the baseline amount multiplied by the minimum and maximum rates, each read as a
 * percentage. The lower bound is inclusive and the upper bound exclusive.
 */
package kd.occ.occpibc.engine.common.kpi.ladder;

import java.math.BigDecimal;

import kd.occ.occpibc.engine.common.GroupCalcResult;

/**
 *
 * 金额百分比条线
 *
 */
public class AmountRateLadder extends AbstractLadder {

	// 基线金额
	private BigDecimal baseLineAmount;

	// 最小比率
	private BigDecimal minAmountRate;

	// 最大比率
	private BigDecimal maxAmountRate;

	public AmountRateLadder(BigDecimal baseLineAmount, BigDecimal minAmountRate, BigDecimal maxAmountRate) {
		this.baseLineAmount = baseLineAmount;
		this.minAmountRate = minAmountRate;
		this.maxAmountRate = maxAmountRate;
	}

	public BigDecimal getBaseLineAmount() {
		return baseLineAmount;
	}

	public void setBaseLineAmount(BigDecimal baseLineAmount) {
		this.baseLineAmount = baseLineAmount;
	}

	public BigDecimal getMinAmountRate() {
		return minAmountRate;
	}

	public void setMinAmountRate(BigDecimal minAmountRate) {
		this.minAmountRate = minAmountRate;
	}

	public BigDecimal getMaxAmountRate() {
		return maxAmountRate;
	}

	public void setMaxAmountRate(BigDecimal maxAmountRate) {
		this.maxAmountRate = maxAmountRate;
	}

	@Override
	public boolean compare(GroupCalcResult row) {
		BigDecimal totalAmount = row.get(this.getField());
		if (totalAmount == null) {
			return false;
		}
		// A null minimum rate removes the lower bound; otherwise baseLineAmount must be set. With
		// a baseline of 1000 and a minimum of 80, the lower bound is 800.
		boolean isGreater = minAmountRate == null
				|| totalAmount.compareTo(baseLineAmount.multiply(minAmountRate.divide(BigDecimal.valueOf(100)))) >= 0;
		// A null or zero maximum rate means no upper bound. With a baseline of 1000 and a maximum
		// of 120, a total of 1199 passes and 1200 fails.
		boolean isLess = maxAmountRate == null || maxAmountRate.compareTo(BigDecimal.ZERO) == 0
				|| totalAmount.compareTo(baseLineAmount.multiply(maxAmountRate.divide(BigDecimal.valueOf(100)))) < 0;
		return (totalAmount != null && isGreater && isLess);
	}
}
