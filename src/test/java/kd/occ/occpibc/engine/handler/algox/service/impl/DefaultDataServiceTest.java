/*
 * Runs DefaultDataService.handData2 on the sample rows and checks that each rebate object gets the
 * ladder group and rebate amount of its own customer total. The setup order is: initialise the
 * service, put a handle info holding the default expression variables into the context, then
 * initialise the first input service. Only then are its inputs read into a job session and passed
 * to handData2.
 */
package kd.occ.occpibc.engine.handler.algox.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.algox.AlgoX;
import kd.bos.algox.JobSession;
import kd.occ.occpibc.engine.Sample;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.rebate.RebateModelHelper;
import kd.occ.occpibc.engine.handler.algox.common.DataServiceHandleInfo;
import kd.occ.occpibc.engine.handler.algox.common.RebateCalCtx;
import kd.occ.occpibc.engine.handler.algox.service.AbstractInputService;
import kd.occ.occpibc.engine.handler.algox.service.DataServiceHelper;

class DefaultDataServiceTest {

    @Test
    void handData2GivesEachRebateObjectTheLadderOfItsOwnGroup() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        RebateCalCtx ctx = new RebateCalCtx(RebateModelHelper.getRebateModel(1L), RebateModelHelper.getSourceBills(1L), task, task.getKpiList().get(0));
        DefaultDataService service = new DefaultDataService();
        service.init(ctx);
        DataServiceHandleInfo handleInfo = new DataServiceHandleInfo();
        handleInfo.setExpVar(DataServiceHelper.getDefaultExpVar(ctx));
        ctx.setDataServiceExecInfo(handleInfo);
        AbstractInputService input = DataServiceHelper.getInputService(ctx).get(0);
        input.init(ctx);

        JobSession session = AlgoX.createSession("test", "handData2");
        // The amounts behind these figures are in RebateExampleTest. Customer 101 totals 3500 and
        // reaches ladder 2 at 5 %, so its rows give 1000 × 0.05 = 50, 500 × 0.05 = 25 and 2000 ×
        // 0.05 = 100. Customer 102 totals 800 and reaches ladder 1 at 2 %, giving 800 × 0.02 = 16.
        assertEquals(Arrays.asList("101:2:50", "101:2:25", "101:2:100", "102:1:16"),
            Sample.rows(Sample.run(session, service.handData2(session.fromInput(input.createInputs()))), "customer", "igroupno", "irebateamount"));
    }
}
