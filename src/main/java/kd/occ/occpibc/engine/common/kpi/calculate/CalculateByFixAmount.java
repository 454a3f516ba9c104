/*
 * Returns the fixed amount set through init for every row, ignoring the row's contents entirely.
 */
package kd.occ.occpibc.engine.common.kpi.calculate;

import java.math.BigDecimal;

import kd.bos.algox.RowX;

/**
 *
 * 指定金额的计算器
 *
 */
public class CalculateByFixAmount extends AbstractCalculate {

	public CalculateByFixAmount() {

	}

	@Override
	public BigDecimal calculate(RowX row) {
		return getIfixedamount();
	}

}
