/*
 * Receives calculated rows from the algorithm output and submits them through BotpConverter once
 * per rebate object. open finds the rebate object column. write buffers consecutive rows with the
 * same value there and flushes the buffer when the value changes. close flushes the last group,
 * submits an empty group for each source target that never appeared, then raises all collected
 * submission errors together.
 */
package kd.occ.occpibc.engine.handler.algox.service.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.occ.occpibc.engine.botp.BotpConverter;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.handler.algox.service.AbstractOutputService;

/**
 * OccpiAlgoXD系统的默认回写服务，按返点对象分组提交计算结果
 * 
 *
 */
public class DefaultOutputService extends AbstractOutputService implements CustomizedOutput{
    private static Log logger = LogFactory.getLog(DefaultOutputService.class);

    private RowMeta rowMeta;

    private DynamicObject rebateModel;

    private Object currentGroupObject = null;

    private List<Object[]> groupObjects = new ArrayList<Object[]>(10);

    private int groupObjectIndex = -1;

    private RebateCalcTaskInfo calcTaskInfo;

    private Set<String> hasDataGroupObject = new HashSet<String>();
    
    private StringBuffer errorInfo = new StringBuffer(100);

    public DefaultOutputService(RowMeta rowMeta, RebateCalcTaskInfo calcTaskInfo, DynamicObject rebateModel) {
        this.rowMeta = rowMeta;
        this.calcTaskInfo = calcTaskInfo;
        this.rebateModel = rebateModel;
    }

    /**
     * 获取返点对象字段所在列的位置
     */
    @Override
    public void open() {
        logger.info("OutputOpen");
        this.groupObjectIndex = this.rowMeta.getFieldIndex(this.calcTaskInfo.getRebateObjectField());
    }

    @Override
    public void write(Object[] objects) {
        // While the index is -1, as before open runs, every row is dropped.
        if (objects == null || this.groupObjectIndex == -1) {
            return;
        }
        logger.info("OutputWriteReady");
        // 按返点对象分组，对象变化时提交上一组数据
        Object nextData = objects[this.groupObjectIndex];
        // Grouping relies on rows arriving ordered by rebate object: a value that reappears after
        // another one starts a new group and is submitted again separately.
        if (this.currentGroupObject == null) {
            this.currentGroupObject = nextData;
            this.hasDataGroupObject.add(nextData.toString());
        }
        if (this.currentGroupObject.equals(nextData)) {
            this.groupObjects.add(objects);
        } else {
            // The previous group is submitted before the buffer is cleared, so the converter
            // receives the complete list. Example: rows for objects 1, 1, 2 submit [1, 1] when the
            // 2 arrives, and [2] at close.
            this.out();
            this.groupObjects.clear();
            this.groupObjects.add(objects);
            this.currentGroupObject = nextData;
            this.hasDataGroupObject.add(nextData.toString());
        }
    }

    @Override
    public void close() {
        // out runs even if write never received a row, with a null group object and an empty list.
        this.out();
        // Seen objects are compared by toString against the source target keys, so a target that
        // had rows is not submitted again as empty.
        this.outNoData();
        this.throwErrorIfHas();
    }

    /**
     * 以每组为单位提交数据
     */
    private void out() {
        this.out(this.currentGroupObject, groupObjects);
    }
    
    private void out(Object currentGroupObject, List<Object[]> groupObjects) {
        logger.info("OutputWrite:" + groupObjects.size());
        BotpConverter botpConverter = new BotpConverter(this.rowMeta, this.calcTaskInfo, this.rebateModel, currentGroupObject);
        botpConverter.setCalcResultObjects(groupObjects);
        
        OperationResult operationResult = botpConverter.out();
        // A null result or a success records nothing; errors are collected rather than thrown so
        // that every group is still submitted.
        if (operationResult==null || operationResult.isSuccess()) {
            return;
        }
        
        this.errorInfo.append("targetN:").append(botpConverter.getRebateTargetBillno());
        this.appendResult(operationResult, this.errorInfo);
        this.errorInfo.append("\n");
    }
    
    /**
     * 对没有计算数据的返点对象提交空数据
     */
    private void outNoData() {
        for(Map.Entry<String, Long> srcTargets: this.calcTaskInfo.getSrcTargets().entrySet()) {
            if (this.hasDataGroupObject.contains(srcTargets.getKey())){
               continue;
            }
            out(srcTargets.getKey(),new ArrayList<Object[]>());
        }
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    private void throwErrorIfHas() {
        if(this.errorInfo.length() == 0) {
            return;
        }
        throw new KDBizException(this.errorInfo.toString());
    }
    
    private void appendResult(OperationResult operationResult, StringBuffer result) {
        if(operationResult.isSuccess()) {
            return;
        }
        List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
        // Each failure is listed under the bill number stored at key "0", one message per line.
        result.append(operationResult.getBillNos().get("0")).append(":\n");
        for(IOperateInfo errorInfo : errorInfos) {
            result.append(errorInfo.getMessage()).append("\n");
        }
        
    }

	@Override
	public boolean isSingleParallel() {
		return false;
	}
}
