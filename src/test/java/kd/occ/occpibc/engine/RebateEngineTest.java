/*
 * Runs RebateEngine.execute end to end on the sample; each test reloads the sample and then
 * changes the task or a saved config record. Test-mode results are compared as colon-joined column
 * values from Sample.rows. The live run is checked through the bills that were saved.
 */
package kd.occ.occpibc.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;

class RebateEngineTest {

    @Test
    void errorsForAnUnknownModelOrAModelWithoutAnEnabledSourceAndNullForNoKpi() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        task.setTest(true);
        // The sample has no rebate model with id 999, so execute throws before any calculation.
        task.setRebateModelId(999L);
        assertEquals("No 999's  RebateModel", assertThrows(KDBizException.class, () -> RebateEngine.execute(task)).getMessage());

        task.setRebateModelId(1L);
        // Disabling source record 11 leaves model 1 without an enabled source, which gives the
        // engine's source error.
        Sample.change("occpibc_irebatesource", 11, source -> source.set("enable", "0"));
        assertEquals("没有设置源单信息", assertThrows(KDBizException.class, () -> RebateEngine.execute(task)).getMessage());

        task.setKpiList(new ArrayList<>());
        // With an empty KPI list execute returns null rather than an empty DataSet.
        assertNull(RebateEngine.execute(task));
    }

    @Test
    void aTaskWithoutQueryFilterTakesEveryOrder() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        task.setTest(true);
        task.setQueryFilter(null);
        // with SO-004, customer 102 sums 5800 and meets ladder 2
        assertEquals(Arrays.asList("101:2", "101:2", "101:2", "102:2", "102:2"), Sample.rows(RebateEngine.execute(task), "customer", "igroupno"));
    }

    @Test
    void aModelWithoutMaterialColumnIsCalculated() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        task.setTest(true);
        task.getKpiList().get(0).setCondition(null);
        // Dropping the material row from the source's property mapping, together with the KPI
        // condition, still gives one rebate amount per qualifying row.
        Sample.change("occpibc_irebatesource", 11,
            source -> source.getDynamicObjectCollection("propertisentity").removeIf(row -> row.getString("irebatepropid").equals("material")));
        assertEquals(Arrays.asList("101:50", "101:25", "101:100", "102:16"), Sample.rows(RebateEngine.execute(task), "customer", "irebateamount"));
    }

    @Test
    void aKpiOfAnUnknownCalcTypeWritesItsLadderAndKeepsTheRebateAmountOfTheInput() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        task.setTest(true);
        // "D" has no calculator in CalculateFactory, so the matched ladder's rebate point is
        // written while irebateamount stays 0.
        task.getKpiList().get(0).setCalcType("D");
        assertEquals(Arrays.asList("101:0.05:0", "101:0.05:0", "101:0.05:0", "102:0.02:0"),
            Sample.rows(RebateEngine.execute(task), "customer", "irebatepoint", "irebateamount"));
    }

    @Test
    void failedSavesOfTheLiveRunAreReportedTogether() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        // the bill number comes from a field that the rebate target lacks, so the required billno stays empty
        Sample.change("occpibc_irebateoutput", 21, output -> output.getDynamicObjectCollection("botpentry").get(0).set("conststr", "{src.number}"));
        String message = assertThrows(KDBizException.class, () -> RebateEngine.execute(task)).getMessage();
        // Both bill numbers appear in one message, so a failed save does not stop the saves that
        // follow it.
        assertTrue(message.contains("targetN:RT-001") && message.contains("targetN:RT-002") && message.contains("billno is required"), message);
        // The count stays at the one bill present after Sample.load, so neither failed bill was
        // saved.
        assertEquals(1, Sample.bills().size());
    }
}
