/*
 * Runs the whole rebate engine on the sample task in two modes. In trial mode it returns the
 * computed rows, and the test reads from them each row's ladder, rate and rebate. In a live run it
 * returns null and writes rebate bills: an existing bill and its existing entry row are updated in
 * place, and a new bill is created for the other customer.
 */
package kd.occ.occpibc.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.occpibc.engine.RebateEngine;
import kd.occ.occpibc.engine.Sample;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;

class RebateExampleTest {

    @Test
    void trialGivesEachCustomersRowsTheLadderItMet() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        // With the test flag set, execute returns the calculated rows, which Sample.rows reads by
        // column name.
        task.setTest(true);
        // customer 101 sums 3500 (ladder 2, 5 %), 102 sums 800 (ladder 1, 2 %); SO-004 is before the date filter
        assertEquals(Arrays.asList("101:301:1000:2:0.05:50", "101:302:500:2:0.05:25", "101:301:2000:2:0.05:100", "102:302:800:1:0.02:16"),
            Sample.rows(RebateEngine.execute(task), "customer", "material", "amount", "igroupno", "irebatepoint", "irebateamount"));
    }

    @Test
    void liveRunUpdatesTheExistingBillAndCreatesTheOther() throws IOException {
        // Without the test flag, execute returns null, and the results are checked through the
        // bills it leaves behind.
        assertNull(RebateEngine.execute(Sample.load()));
        assertEquals(2, Sample.bills().size());

        DynamicObject updated = Sample.bill("RT-001");
        // The bill keeps primary key 501, so the existing record was updated, not replaced.
        assertEquals(501L, updated.getPkValue());
        assertEquals(Arrays.asList("101:Rebate on sales amount:9001"), Sample.rows(Arrays.asList(updated), "customer", "remark", "creator"));
        assertNotNull(updated.get("bizdate"));
        // one row a material with the sums; the row of material 301 is the existing row 511, updated
        assertEquals(Arrays.asList("301:3000:150:0.05", "302:500:25:0.05"),
            Sample.rows(updated.getDynamicObjectCollection("entryentity"), "material", "amount", "rebateamount", "rebatepoint"));
        assertEquals(511L, updated.getDynamicObjectCollection("entryentity").get(0).getPkValue());

        DynamicObject created = Sample.bill("RT-002");
        // The created bill belongs to customer 102, the customer with no existing bill.
        assertEquals(102L, created.getDynamicObject("customer").getPkValue());
        assertEquals(Arrays.asList("302:800:16"), Sample.rows(created.getDynamicObjectCollection("entryentity"), "material", "amount", "rebateamount"));
    }
}
