/*
 * Checks how rate ladders match a GroupCalcResult total, which ladder Kpi.compareLadder picks from
 * several, and the KPI's ladder filter on an AlgoX data set built from the sample's orders.
 */
package kd.occ.occpibc.engine.common.kpi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Input;
import kd.bos.algo.input.OrmInput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.occ.occpibc.engine.Sample;
import kd.occ.occpibc.engine.common.GroupCalcResult;
import kd.occ.occpibc.engine.common.kpi.ladder.AbstractLadder;
import kd.occ.occpibc.engine.common.kpi.ladder.AmountRateLadder;
import kd.occ.occpibc.engine.common.kpi.ladder.ManagementLadder;
import kd.occ.occpibc.engine.common.kpi.ladder.QtyRateLadder;
import kd.occ.occpibc.engine.common.kpi.ladder.UnConditionalLadder;

class KpiTest {

    private static GroupCalcResult total(String value) {
        GroupCalcResult total = new GroupCalcResult();
        total.add("amount", new BigDecimal(value));
        return total;
    }

    private static BigDecimal number(Integer value) {
        return value == null ? null : new BigDecimal(value);
    }

    private static AbstractLadder amountLadder(Integer min, Integer max) {
        // The bounds are percentages of the base line: min 80 and max 120 on base 1000 give the
        // range 800 to 1200.
        AbstractLadder ladder = new AmountRateLadder(new BigDecimal(1000), number(min), number(max));
        ladder.setField("amount");
        return ladder;
    }

    private static AbstractLadder qtyLadder(Integer min, Integer max) {
        // On base 200, min 400 and max 600 give the same 800 to 1200 range as the amount ladder.
        AbstractLadder ladder = new QtyRateLadder(new BigDecimal(200), number(min), number(max));
        ladder.setField("amount");
        return ladder;
    }

    @Test
    void rateLaddersIncludeTheLowerBoundAndExcludeTheUpper() {
        for (AbstractLadder ladder : Arrays.asList(amountLadder(80, 120), qtyLadder(400, 600))) {
            assertTrue(ladder.compare(total("800")));
            assertTrue(ladder.compare(total("1199.99")));
            assertFalse(ladder.compare(total("1200")));
            assertFalse(ladder.compare(total("799.99")));
            // A total without an "amount" entry matches no rate ladder.
            assertFalse(ladder.compare(new GroupCalcResult()));
        }
        // A null min means no lower bound, and a null max means no upper bound; for the quantity
        // ladder a max of 0 also leaves the top open.
        assertTrue(amountLadder(null, 120).compare(total("-5")));
        assertTrue(qtyLadder(null, 600).compare(total("-5")));
        assertTrue(amountLadder(80, null).compare(total("1000000")));
        assertTrue(qtyLadder(400, 0).compare(total("1000000")));
    }

    @Test
    void compareLadderTakesTheFirstMatchInTheOrderAddedOrNull() {
        Kpi kpi = new Kpi();
        kpi.addLadder(amountLadder(80, 120));
        kpi.addLadder(new UnConditionalLadder());
        kpi.addLadder(new ManagementLadder());
        kpi.setField("amount");
        assertSame(kpi.getLadderList().get(0), kpi.compareLadder(total("900")));
        // 5000 lies above 1200, so the rate ladder fails and the unconditional ladder, added
        // second, is taken before the management ladder.
        assertSame(kpi.getLadderList().get(1), kpi.compareLadder(total("5000")));

        Kpi onlyRate = new Kpi();
        onlyRate.setField("amount");
        onlyRate.addLadder(new AmountRateLadder(new BigDecimal(1000), new BigDecimal(80), null));
        // Min 80 on base 1000 needs 800, so a total of 10 matches no ladder and the result is
        // null.
        assertNull(onlyRate.compareLadder(total("10")));
    }

    @Test
    void ladderFilterKeepsTheRowsThatMeetTheConditionOrAllWithoutOne() throws IOException {
        Sample.load();
        String select = "billno as billno,billentry.material as material";
        JobSession session = AlgoX.createSession("test", "kpi filter");
        DataSetX orders = session.fromInput(new Input[]{new OrmInput("orders", "demo_salesorder", select, new QFilter[0],
            ORM.create().createRowMeta("demo_salesorder", select))});
        Kpi kpi = new Kpi();
        // Without a condition the filter returns the same DataSetX instance untouched.
        assertSame(orders, kpi.getLadderFilter().doFilter(orders));
        kpi.setCondition(new QFilter("material", "=", 302L));
        // Only orders that have an entry row with material 302 pass: SO-001 and SO-003.
        assertEquals(Arrays.asList("SO-001", "SO-003"), Sample.rows(Sample.run(session, kpi.getLadderFilter().doFilter(orders)), "billno"));
    }
}
