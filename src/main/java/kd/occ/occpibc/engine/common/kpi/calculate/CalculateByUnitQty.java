/*
 * Computes the rebate as the row's quantity column multiplied by the per-unit amount from init.
 */
package kd.occ.occpibc.engine.common.kpi.calculate;

import java.math.BigDecimal;

import kd.bos.algox.RowX;

public class CalculateByUnitQty extends AbstractCalculate {

	@Override
	public BigDecimal calculate(RowX row) {
		return row.getBigDecimal(getQtyFieldIndex()).multiply(getIamount());
	}

}
