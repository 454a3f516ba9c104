/*
 * Computes the rebate as the row's amount column times the percent, applied as given without
 * dividing by 100.
 */
package kd.occ.occpibc.engine.common.kpi.calculate;

import java.math.BigDecimal;

import kd.bos.algox.RowX;

public class CalculateByAmount extends AbstractCalculate {

	@Override
	public BigDecimal calculate(RowX row) {
		return row.getBigDecimal(getAmountFieldIndex()).multiply(getIpercent());
	}

}
