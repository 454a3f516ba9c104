/*
 * Checks that CalculateFactory maps rebate types to calculators and returns null for an unknown or
 * null type.
 */
package kd.occ.occpibc.engine.common.kpi.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.algox.RowX;

class CalculateFactoryTest {

    private static String calculate(String rebateType, RowX row) {
        AbstractCalculate calculate = CalculateFactory.getCalculate(rebateType);
        // Rebate point 0.05, unit rebate 2 and fixed amount 30 give A: 1000 × 0.05 = 50, b: 10 × 2
        // = 20, and C: 30 whatever the row holds.
        calculate.init(new BigDecimal("0.05"), new BigDecimal("2"), new BigDecimal("30"));
        // Column 0 holds the amount and column 1 the quantity.
        calculate.setFieldIndex(0, 1);
        return calculate.calculate(row).stripTrailingZeros().toPlainString();
    }

    @Test
    void calculatorsRebateByAmountRateByQuantityAndByFixedAmount() {
        RowX row = new RowX(2);
        row.set(0, new BigDecimal("1000"));
        row.set(1, new BigDecimal("10"));
        assertEquals("50", calculate("A", row));
        assertEquals("20", calculate("b", row));
        assertEquals("30", calculate("C", row));
        assertNull(CalculateFactory.getCalculate("D"));
        assertNull(CalculateFactory.getCalculate(null));
    }
}
