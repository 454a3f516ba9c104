/*
 * Chooses where calculation results go. Test runs collect rows in an in-memory DataSetOutput built
 * on the given row layout. Other runs write through DefaultOutputService, which submits results
 * per rebate object.
 */
package kd.occ.occpibc.engine.handler.algox.metadata;

import kd.bos.algo.Output;
import kd.bos.algo.RowMeta;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.handler.algox.service.impl.DefaultOutputService;

/**
 * AlgoXD模式构造输出源工具类
 */
public class OutputHelper {

    /**
     * 构造默认输出器
     * @param rebateCalcTaskInfo
     * @param rowMeta
     * @param rebateModel
     * @return
     */
    public static Output createOutput(RebateCalcTaskInfo rebateCalcTaskInfo, RowMeta rowMeta,
            DynamicObject rebateModel) {
        // 优先检查是不是要输出到dataset,用于测试
        Output output;
        // The test flag is checked first, so the rebate model is not used in test runs.
        if (rebateCalcTaskInfo.isTest()) {
            output = new DataSetOutput(rowMeta);
        } else {
            output = new DefaultOutputService(rowMeta, rebateCalcTaskInfo,rebateModel);
        }
        return output;
    }
}
