/*
 * Static entry point that runs a rebate calculation task by passing it to the handler chosen in
 * getRebateEngineHandler.
 */
package kd.occ.occpibc.engine;

import kd.bos.algo.DataSet;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.handler.algox.RebateEngineAlgoxHandler;

public class RebateEngine {

    /**
     * Returns the handler from RebateEngineAlgoxHandler.get(), so every execute call goes through
     * that handler.
     */
    private static IRebateEngineHandler getRebateEngineHandler(){
        return RebateEngineAlgoxHandler.get();
    }

    public static final DataSet execute(RebateCalcTaskInfo rebateCalcTaskInfo){
        return getRebateEngineHandler().execute(rebateCalcTaskInfo);
    }

}
