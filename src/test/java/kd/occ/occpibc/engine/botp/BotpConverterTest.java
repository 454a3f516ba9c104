/*
 * Each test loads the sample, changes output config record 21 and runs RebateEngine.execute live.
 * It then reads the saved bills by number through describe, which prints a bill's head and entry
 * rows. KeepExistingBillPlugin is set by class name in the config's plugin field, so the converter
 * creates it from that name.
 */
package kd.occ.occpibc.engine.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.ocbase.formplugin.botp.AbstractConvertPlugin;
import kd.occ.ocbase.formplugin.botp.ConvertArgs;
import kd.occ.occpibc.engine.RebateEngine;
import kd.occ.occpibc.engine.Sample;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;

/**
 * The live output rules, through live runs of the sample with its output config changed.
 */
class BotpConverterTest {

    /**
     * Cancels the save of a bill that exists already.
     */
    public static class KeepExistingBillPlugin extends AbstractConvertPlugin {
        @Override
        public void compareBill(DynamicObject dataObject, DynamicObject existDataObject, ConvertArgs args) {
            // Only a save that found an existing bill is cancelled, so new bills are still saved.
            args.setCancel(existDataObject != null);
        }
    }

    /**
     * The change must come after Sample.load, which saves the file's records again and would
     * overwrite it.
     */
    private static RebateCalcTaskInfo sampleWithOutput(Consumer<DynamicObject> outputChange) throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        Sample.change("occpibc_irebateoutput", 21, outputChange);
        return task;
    }

    /**
     * The bill's customer, remark and entry rows (material:amount).
     */
    private static String describe(String billno) {
        DynamicObject bill = Sample.bill(billno);
        // Output looks like "[101:last run] [301:3000, 302:500]", with the bracketed parts coming
        // from List.toString.
        return Sample.rows(Arrays.asList(bill), "customer", "remark") + " " + Sample.rows(bill.getDynamicObjectCollection("entryentity"), "material", "amount");
    }

    @Test
    void aRebateObjectWithoutResultsLosesItsBillOrGetsOneWithoutRowsByTheNoDataSetting() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        DynamicObject earlier = BusinessDataServiceHelper.newDynamicObject(Sample.BILL);
        earlier.set("billno", "RT-003");
        earlier.set("customer_id", 103L);
        // Customer 103 gets no rebate results in the sample run, so this earlier bill tests the
        // no-data handling.
        OperationServiceHelper.executeOperate("save", Sample.BILL, new DynamicObject[]{earlier}, OperateOption.create());
        RebateEngine.execute(task);
        assertNull(Sample.bill("RT-003"));

        // With nodatamodel "b" the bill is rebuilt with its head values but no entry rows.
        Sample.change("occpibc_irebateoutput", 21, output -> output.set("nodatamodel", "b"));
        RebateEngine.execute(task);
        assertEquals("[103:Rebate on sales amount] []", describe("RT-003"));
    }

    @Test
    void updateTypeBLeavesAFieldOfAnExistingBillAsItWas() throws IOException {
        RebateEngine.execute(sampleWithOutput(output -> output.getDynamicObjectCollection("botpentry").get(2).set("updatetype", "B")));
        // The remark keeps "last run" while the rows are updated, because mapping row 2 no longer
        // overwrites an existing bill's field.
        assertEquals("[101:last run] [301:3000, 302:500]", describe("RT-001"));
        assertEquals("[102:Rebate on sales amount] [302:800]", describe("RT-002"));
    }

    @Test
    void anExistingBillThatTheFilterSchemeLeavesOutStopsItsConversion() throws IOException {
        // The existing RT-001 has remark "last run", so it fails the filter and keeps its old
        // values, while RT-002 is still created.
        RebateEngine.execute(sampleWithOutput(output -> output.set("filterscheme", "remark = 'approved'")));
        assertEquals(2, Sample.bills().size());
        assertEquals("[101:last run] [301:1000]", describe("RT-001"));
    }

    @Test
    void theConfiguredPluginIsCreatedAndItsCompareBillCanCancelTheSave() throws IOException {
        RebateEngine.execute(sampleWithOutput(output -> output.set("plugin", KeepExistingBillPlugin.class.getName())));
        // RT-001 keeps its old remark and row because the plugin cancelled its save; RT-002 is
        // saved as usual.
        assertEquals("[101:last run] [301:1000]", describe("RT-001"));
        assertEquals("[102:Rebate on sales amount] [302:800]", describe("RT-002"));
    }

    @Test
    void aHeadFieldOfSourceTypeSelfCopiesAnotherHeadField() throws IOException {
        // With source field type "C", the remark takes the target bill's own billno, so RT-001's
        // remark becomes "RT-001".
        RebateEngine.execute(sampleWithOutput(output -> Sample.addRow(output.getDynamicObjectCollection("botpentry"),
            "tid", "remark", "sid", "billno", "valuetype", "A", "sourcefieldtype", "C", "handtype", "")));
        assertEquals("[101:RT-001] [301:3000, 302:500]", describe("RT-001"));
    }
}
