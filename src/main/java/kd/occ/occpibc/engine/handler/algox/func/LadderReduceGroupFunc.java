/*
 * Single-pass ladder rebate over grouped rows. For each group it totals the configured fields and
 * matches the KPI's ladder against those totals. It then emits every row of the group stamped with
 * the ladder values and a computed rebate amount. Rows are buffered because the ladder is only
 * known after the whole group has been read. A group with no matching ladder produces no output.
 * Call initQtyAmountField before reducing when the KPI has a calc type.
 */
package kd.occ.occpibc.engine.handler.algox.func;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.occ.occpibc.engine.common.GroupCalcResult;
import kd.occ.occpibc.engine.common.kpi.Kpi;
import kd.occ.occpibc.engine.common.kpi.calculate.AbstractCalculate;
import kd.occ.occpibc.engine.common.kpi.calculate.CalculateFactory;
import kd.occ.occpibc.engine.common.kpi.ladder.AbstractLadder;
import kd.occ.occpibc.engine.common.rebate.CalFieldInfo;

public class LadderReduceGroupFunc extends GroupReduceFunction {
    private static final long serialVersionUID = -4503267073992488423L;
    private Map<String, CalFieldInfo> calFieldInfoMap;
    private RowMeta rowMeta;
    private Kpi kpi;
    private static final String SUM = "a";
    private static final String AVG = "b";
    private int qtyFieldIndex;
    private int amountFieldIndex;
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("RebateEngine");
    public LadderReduceGroupFunc(List<String> keys, Map<String, CalFieldInfo> calFieldInfoMap, RowMeta rowMeta, Kpi kpi) {
        this.calFieldInfoMap = calFieldInfoMap;
        this.rowMeta = rowMeta;
        this.kpi = kpi;
    }

    /**
     * If this is never called, both indexes stay 0 and the calculator reads column 0.
     */
    public void initQtyAmountField(String qtyField, String amountField) {
        this.qtyFieldIndex = rowMeta.getFieldIndex(qtyField);
        this.amountFieldIndex = rowMeta.getFieldIndex(amountField);
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }

    @Override
    public void reduce(Iterable<RowX> it, Collector collector) {
        GroupCalcResult groupCalcResult = new GroupCalcResult();
        // Rows cannot be emitted while they are read, since the ladder that decides their values
        // depends on totals over the whole group.
        List<RowX> entryList = new ArrayList<>();
        for (RowX row : it) {
            for (Map.Entry<String, CalFieldInfo> entry : calFieldInfoMap.entrySet()) {
                CalFieldInfo calFieldInfo = entry.getValue();
                // Lower-casing with a fixed locale lets "A" match "a" whatever the server locale
                // is. A null model type throws NullPointerException here.
                switch (calFieldInfo.getModelType().toLowerCase(Locale.ENGLISH)) {
                    case SUM:
                        // Only model type "a" feeds the totals, for example a row's value 100 and
                        // another's 250, both added under the field's key. Type "b" and any other
                        // type contribute nothing.
                        groupCalcResult.add(calFieldInfo.getKey(), row.getBigDecimal(rowMeta.getFieldIndex(calFieldInfo.getField())));
                        break;
                    case AVG:
                        break;
                    default:

                }
            }

            entryList.add(row);
        }
        // compareLadder picks the ladder for the group's totals. A null result means no tier
        // applies, and the buffered rows are discarded.
        AbstractLadder ladder = kpi.compareLadder(groupCalcResult);
        if (ladder != null) {
            for (RowX entry : entryList) {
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
        // The calculator is chosen from the KPI's calc type. Without one, irebateamount is left as
        // it was.
        AbstractCalculate calculate = CalculateFactory.getCalculate(kpi.getCalcType());
        if (calculate != null) {
            // The calculator is seeded with the ladder's rates and the amount and quantity column
            // indexes, so each row's rebate comes from its own values.
            calculate.init(ladder.getRebatepoint(), ladder.getUnitrebate(), ladder.getFixedamount());
            calculate.setFieldIndex(amountFieldIndex, qtyFieldIndex);
            setCustomValue(entry, "irebateamount", calculate.calculate(entry));
        }
    }

    private void setCustomValue(RowX entry, String field, Object value) {
        // The field is resolved by name in the result layout, which equals the input layout, so
        // the row is updated in place.
        int i = getResultRowMeta().getFieldIndex(field);
        entry.set(i,value);
    }
}
