/*
 * Aggregates the source rows per group key from the context. handData groups once and reduces each
 * group with LadderReduceGroupFunc. handData2 first sums each group with SumGroupFunc, then groups
 * that result by the same keys and filters ladders with FilterLadderFunc. Both read the data
 * service expression variable's keys, the calc field infos, the KPI and the quantity and amount
 * fields from the context, so init must have supplied a context first.
 */
package kd.occ.occpibc.engine.handler.algox.service.impl;

import kd.bos.algox.DataSetX;
import kd.bos.algox.Grouper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.occ.occpibc.engine.handler.algox.func.FilterLadderFunc;
import kd.occ.occpibc.engine.handler.algox.func.LadderReduceGroupFunc;
import kd.occ.occpibc.engine.handler.algox.func.SumGroupFunc;
import kd.occ.occpibc.engine.handler.algox.service.AbstractDataService;

/**
 * OccpiAlgoXD系统的默认数据处理服务
 */
public class DefaultDataService extends AbstractDataService {
    private static Log logger = LogFactory.getLog(DefaultDataService.class);

    @Override
    public DataSetX handData(DataSetX sourceDataX) {
        logger.info("RebateEngine.algox begin handData");
        String[] dims = this.getCtx().getGroupKey();
        logger.info("RebateEngine.algox begin handData,GroupKey:" + getCtx().getDataServiceExecInfo().getExpVar().getDim());

        Grouper grouper = sourceDataX.groupBy(dims);
        LadderReduceGroupFunc ladderReduceGroupFunc =
            new LadderReduceGroupFunc(getCtx().getDataServiceExecInfo().getExpVar().getKeys(), getCtx().getCalFieldInfos(),
                sourceDataX.getRowMeta(), getCtx().getKpi());
        // 数量、金额、梯度等字段个别处理
        ladderReduceGroupFunc.initQtyAmountField(this.getCtx().getQtyField(), this.getCtx().getAmountField());
        logger.info("RebateEngine.algox begin doing.");
        // initQtyAmountField is called before the function is handed to reduceGroup, so every
        // group is reduced with the quantity and amount fields already set.
        return grouper.reduceGroup(ladderReduceGroupFunc);
    }

    public DataSetX handData2(DataSetX sourceDataX) {
        logger.info("RebateEngine.algox begin handData");
        String[] dims = this.getCtx().getGroupKey();
        logger.info("RebateEngine.algox begin handData,GroupKey:" + getCtx().getDataServiceExecInfo().getExpVar().getDim());

        Grouper grouper = sourceDataX.groupBy(dims);
        SumGroupFunc sumGroupFunc =
            new SumGroupFunc(getCtx().getDataServiceExecInfo().getExpVar().getKeys(), getCtx().getCalFieldInfos(),
                sourceDataX.getRowMeta(), getCtx().getKpi());
        sumGroupFunc.setJobId(getCtx().getJobId());
        sumGroupFunc.setGroupFields(dims);
        // 数量、金额、梯度等字段个别处理
        sumGroupFunc.initQtyAmountField(this.getCtx().getQtyField(), this.getCtx().getAmountField());
        FilterLadderFunc filterLadderFunc =
            new FilterLadderFunc(getCtx().getDataServiceExecInfo().getExpVar().getKeys(), getCtx().getCalFieldInfos(),
                sourceDataX.getRowMeta(), getCtx().getKpi());
        filterLadderFunc.setJobId(getCtx().getJobId());
        filterLadderFunc.setGroupFields(dims);
        // 数量、金额、梯度等字段个别处理
        filterLadderFunc.initQtyAmountField(this.getCtx().getQtyField(), this.getCtx().getAmountField());
        logger.info("RebateEngine.algox begin doing.");
        // The second groupBy reuses dims, so the summed output must still carry those columns;
        // setGroupFields gives both functions the same names.
        return grouper.reduceGroup(sumGroupFunc).groupBy(dims).reduceGroup(filterLadderFunc);
    }

}
