/*
 * First pass of a two-pass ladder rebate over grouped rows. For each group it totals the
 * configured fields and passes every row through unchanged. It then matches the KPI's ladder
 * against the totals. If a ladder matches, a copy of it is stored in GroupSumResultStorage under
 * the job id and a key built from the first row's group field values. FilterLadderFunc looks up
 * that same key later, so both must use the same job id and group fields. Set jobId and
 * groupFields before any group is reduced.
 */
package kd.occ.occpibc.engine.handler.algox.func;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.occ.occpibc.engine.common.GroupCalcResult;
import kd.occ.occpibc.engine.common.kpi.Kpi;
import kd.occ.occpibc.engine.common.kpi.ladder.AbstractLadder;
import kd.occ.occpibc.engine.common.rebate.CalFieldInfo;
import kd.occ.occpibc.engine.handler.algox.common.GroupSumResultStorage;

public class SumGroupFunc extends GroupReduceFunction {
    private static Log logger = LogFactory.getLog(SumGroupFunc.class);
    private static final long serialVersionUID = -4503267073992488423L;
    private List<String> keys; //被统计字段
    private Map<String, CalFieldInfo> calFieldInfoMap;
    private RowMeta rowMeta;
    private Kpi kpi;
    private static final String SUM = "a";
    private static final String AVG = "b";
    private int qtyFieldIndex;
    private int amountFieldIndex;
    private String jobId;
    private String[] groupFields;

    public SumGroupFunc(List<String> keys, Map<String, CalFieldInfo> calFieldInfoMap, RowMeta rowMeta, Kpi kpi) {
        this.keys = keys;
        this.calFieldInfoMap = calFieldInfoMap;
        this.rowMeta = rowMeta;
        this.kpi = kpi;
    }

    public void initQtyAmountField(String qtyField, String amountField) {
        this.qtyFieldIndex = rowMeta.getFieldIndex(qtyField);
        this.amountFieldIndex = rowMeta.getFieldIndex(amountField);
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }

    @Override
    public void reduce(Iterable<RowX> iterable, Collector collector) {
        logger.info("RebateEngine.algox docalc: begin");
        GroupCalcResult groupCalcResult = new GroupCalcResult();
        StringBuilder groupKey = new StringBuilder();
        // Rows are emitted as soon as they are read, before the ladder is known. Stamping is left
        // to the later lookup pass.
        for (RowX entry : iterable) {
            for (Map.Entry<String, CalFieldInfo> calFieldInfoEntry : calFieldInfoMap.entrySet()) {
                CalFieldInfo calFieldInfo = calFieldInfoEntry.getValue();
                switch (calFieldInfo.getModelType().toLowerCase(Locale.ENGLISH)) {
                    case SUM:
                        // Only model type "a" adds the row's value under the field's key. Type "b"
                        // and any other type are skipped, and a null type throws
                        // NullPointerException.
                        groupCalcResult.add(calFieldInfo.getKey(), entry.getBigDecimal(rowMeta.getFieldIndex(calFieldInfo.getField())));
                        break;
                    case AVG:
                        break;
                    default:

                }
            }
            // The key is built once, from the first row. With group values 10 and X it reads
            // "10.X.", the same format the filtering pass rebuilds.
            if(groupKey.length() == 0){
                for (String groupField : groupFields) {
                    groupKey.append(entry.get(rowMeta.getFieldIndex(groupField))).append(".");
                }
            }
            collector.collect(entry);
        }

        AbstractLadder ladder = kpi.compareLadder(groupCalcResult);
        // When no tier matches, nothing is stored, so the filtering pass drops this group.
        if(ladder != null){
            // Only the group number, fixed amount, field, unit rebate and rebate point are copied
            // into the stored ladder. Any other state on the matched ladder is not kept.
            AbstractLadder cacheLadder = new AbstractLadder();
            cacheLadder.setGroupNo(ladder.getGroupNo());
            cacheLadder.setFixedamount(ladder.getFixedamount());
            cacheLadder.setField(ladder.getField());
            cacheLadder.setUnitrebate(ladder.getUnitrebate());
            cacheLadder.setRebatepoint(ladder.getRebatepoint());
            //记录阶梯
            GroupSumResultStorage.setMatchedLadder(getJobId(), groupKey.toString(), cacheLadder);
        }
        logger.info("RebateEngine.algox docalc end");
    }

    private void setDefaultValue(RowX entry, AbstractLadder ladder) {
        setCustomValue(entry, "irebatepoint", ladder.getRebatepoint());
        setCustomValue(entry, "iunitrebate", ladder.getUnitrebate());
        setCustomValue(entry, "ifixedamount", ladder.getFixedamount());
        setCustomValue(entry, "igroupno", ladder.getGroupNo());
    }

    private void setCustomValue(RowX entry, String field, Object value) {
        int i = getResultRowMeta().getFieldIndex(field);
        entry.set(i, value);
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * Scopes the stored ladders. It must equal the job id given to the pass that reads them.
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String[] getGroupFields() {
        return groupFields;
    }

    /**
     * Names the fields whose values form the storage key. It must be set before reduce sees a row,
     * because the key loop iterates this array.
     */
    public void setGroupFields(String[] groupFields) {
        this.groupFields = groupFields;
    }
}
