/*
 * Second pass of a two-pass ladder rebate over grouped rows. For each group it builds a key from
 * the group field values of the group's first row. It uses that key and the job id to look up a
 * ladder stored earlier in GroupSumResultStorage, as SumGroupFunc does. Rows of a group with a
 * stored ladder are stamped with the ladder values and a computed rebate amount, then emitted.
 * Rows of a group with no stored ladder are dropped. Callers must set jobId and groupFields, and
 * call initQtyAmountField, before any group is reduced.
 */
package kd.occ.occpibc.engine.handler.algox.func;

import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.occ.occpibc.engine.common.GroupCalcResult;
import kd.occ.occpibc.engine.common.kpi.Kpi;
import kd.occ.occpibc.engine.common.kpi.calculate.AbstractCalculate;
import kd.occ.occpibc.engine.common.kpi.calculate.CalculateFactory;
import kd.occ.occpibc.engine.common.kpi.ladder.AbstractLadder;
import kd.occ.occpibc.engine.common.rebate.CalFieldInfo;
import kd.occ.occpibc.engine.handler.algox.common.GroupSumResultStorage;

public class FilterLadderFunc extends GroupReduceFunction {
    private static Log logger = LogFactory.getLog(FilterLadderFunc.class);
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

    public FilterLadderFunc(List<String> keys, Map<String, CalFieldInfo> calFieldInfoMap, RowMeta rowMeta, Kpi kpi) {
        this.keys = keys;
        this.calFieldInfoMap = calFieldInfoMap;
        this.rowMeta = rowMeta;
        this.kpi = kpi;
    }

    /**
     * Resolves both indexes once against the row layout for the calculator to use. If this is
     * never called, both stay 0 and the calculator reads column 0.
     */
    public void initQtyAmountField(String qtyField, String amountField) {
        this.qtyFieldIndex = rowMeta.getFieldIndex(qtyField);
        this.amountFieldIndex = rowMeta.getFieldIndex(amountField);
    }

    @Override
    public RowMeta getResultRowMeta() {
        // Rows pass through with some columns overwritten, so the output layout is the input
        // layout.
        return rowMeta;
    }

    @Override
    public void reduce(Iterable<RowX> iterable, Collector collector) {
        logger.info("RebateEngine.algox docalc: begin");
        GroupCalcResult groupCalcResult = new GroupCalcResult();
        StringBuilder groupKey = new StringBuilder();
        AbstractLadder ladder = null;
        for (RowX entry : iterable) {
            // The key and ladder lookup happen only for the group's first row, because every row
            // in a group shares the group field values.
            if(groupKey.length() == 0){
                for (String groupField : groupFields) {
                    // Each value is followed by a dot, so group values 10 and X give the key
                    // "10.X.". This format must match the one used when the ladder was stored, or
                    // the lookup finds nothing.
                    groupKey.append(entry.get(rowMeta.getFieldIndex(groupField))).append(".");
                }
                //匹配阶梯
                ladder = GroupSumResultStorage.getMatchedLadder(getJobId(),groupKey.toString());
            }

            // With no stored ladder for this job and key, the whole group produces no output.
            if(ladder != null){
                setDefaultValue(entry, ladder);
                collector.collect(entry);
            }
        }
    }

    /**
     * The row layout must contain irebatepoint, iunitrebate, ifixedamount and igroupno, and irebateamount when the
     * KPI has a calc type.
     */
    private void setDefaultValue(RowX entry, AbstractLadder ladder) {
        setCustomValue(entry, "irebatepoint", ladder.getRebatepoint());
        setCustomValue(entry, "iunitrebate", ladder.getUnitrebate());
        setCustomValue(entry, "ifixedamount", ladder.getFixedamount());
        setCustomValue(entry, "igroupno", ladder.getGroupNo());
        // The calculator is chosen per row from the KPI's calc type. When no calculator exists for
        // that type, irebateamount is left as it was.
        AbstractCalculate calculate = CalculateFactory.getCalculate(kpi.getCalcType());
        if (calculate != null) {
            // The calculator is seeded with the ladder's rates and given the amount and quantity
            // column indexes, so it can compute from this row's own values.
            calculate.init(ladder.getRebatepoint(), ladder.getUnitrebate(), ladder.getFixedamount());
            calculate.setFieldIndex(amountFieldIndex, qtyFieldIndex);
            setCustomValue(entry, "irebateamount", calculate.calculate(entry));
        }
    }

    private void setCustomValue(RowX entry, String field, Object value) {
        // Fields are resolved by name on every call in the result layout, which is the same layout
        // the row arrived with.
        int i = getResultRowMeta().getFieldIndex(field);
        entry.set(i, value);
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String[] getGroupFields() {
        return groupFields;
    }

    public void setGroupFields(String[] groupFields) {
        this.groupFields = groupFields;
    }
}
