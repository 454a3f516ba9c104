/*
 * Calls BotpConverter directly, giving it a fixed three-column result meta and two hand-made
 * result rows instead of an engine run. sample() replaces every mapping row of output config 21
 * with plain head and row mappings. The tests then check the saved bill or the save error.
 */
package kd.occ.occpibc.engine.common.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.occ.occpibc.engine.Sample;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.rebate.RebateModelHelper;

class BotpConverterTest {

    /**
     * Column order must match the Object arrays in converter(): customer, material, amount.
     */
    private static final RowMeta RESULT = new RowMeta(new Field[]{new Field("customer", DataType.LongType),
        new Field("material", DataType.LongType), new Field("amount", DataType.BigDecimalType)});

    /**
     * The sample with the plain converter's mappings: the head from the rebate target (stid) and constants, the rows
     * from result columns (rid).
     */
    private static RebateCalcTaskInfo sample(boolean withBillno) throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        Sample.change("occpibc_irebateoutput", 21, output -> {
            DynamicObjectCollection rows = output.getDynamicObjectCollection("botpentry");
            rows.clear();
            // Without the billno mapping the new bill has no number, and its save fails on the
            // required billno.
            if (withBillno) {
                Sample.addRow(rows, "tid", "billno", "stid", "billno");
            }
            Sample.addRow(rows, "tid", "customer", "stid", "customer");
            Sample.addRow(rows, "tid", "remark", "conststr", "plain");
            // The constant "currentdate()" is evaluated rather than copied, since bizdate is
            // checked to be a Date.
            Sample.addRow(rows, "tid", "bizdate", "conststr", "currentdate()");
            Sample.addRow(rows, "tid", "material", "rid", "material");
            Sample.addRow(rows, "tid", "amount", "rid", "amount");
        });
        return task;
    }

    private static BotpConverter converter(RebateCalcTaskInfo task, Object rebateObjectId) {
        // The last argument is the rebate object, the customer whose bill is built.
        BotpConverter converter = new BotpConverter(RESULT, task, RebateModelHelper.getRebateModel(1L), rebateObjectId);
        converter.setCalcResultObjects(Arrays.asList(new Object[]{101L, 301L, new BigDecimal("1000")}, new Object[]{101L, 302L, new BigDecimal("500")}));
        return converter;
    }

    @Test
    void outSavesANewBillFromTheTargetConstantsAndResultRows() throws IOException {
        converter(sample(true), 101L).out();
        assertEquals(2, Sample.bills().size());
        // Index 0 is the bill present after Sample.load; the newly saved bill is the second.
        DynamicObject bill = Sample.bills().get(1);
        assertEquals(Arrays.asList("RT-001:101:plain"), Sample.rows(Arrays.asList(bill), "billno", "customer", "remark"));
        assertTrue(bill.get("bizdate") instanceof Date);
        assertEquals(Arrays.asList("301:1000", "302:500"), Sample.rows(bill.getDynamicObjectCollection("entryentity"), "material", "amount"));
    }

    @Test
    void aFailedSaveThrowsAndARebateObjectWithoutTargetSavesNothing() throws IOException {
        RebateCalcTaskInfo task = sample(false);
        // The message is the save error followed by a line break.
        assertEquals("billno is required\n", assertThrows(KDBizException.class, () -> converter(task, 101L).out()).getMessage());
        // Customer 999 has no rebate target, so out() saves nothing and throws nothing.
        converter(task, 999L).out();
        assertEquals(1, Sample.bills().size());
    }
}
