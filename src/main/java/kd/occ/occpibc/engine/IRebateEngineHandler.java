/*
 * Contract for running a rebate calculation task into a result data set.
 */
package kd.occ.occpibc.engine;

import kd.bos.algo.DataSet;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;

public interface IRebateEngineHandler {

    /**
     * 执行核心算法
     */
    DataSet execute(RebateCalcTaskInfo rebateCalcTaskInfo);

}
