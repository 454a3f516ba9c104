/*
 * Checks that MetaHelper.createRowMetadata turns the variables of a KPI into a row layout, each
 * typed by the calc model column of the same name. The KPI's condition is replaced first, so its
 * variables decide which fields appear. It also checks that an SQL type with no job type maps to
 * null.
 */
package kd.occ.occpibc.engine.handler.algox.metadata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.occ.occpibc.engine.Sample;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.kpi.Kpi;
import kd.occ.occpibc.engine.common.rebate.RebateModelHelper;
import kd.occ.occpibc.engine.handler.algox.common.FieldDBTypeUtil;
import kd.occ.occpibc.engine.handler.algox.common.RebateCalCtx;

class MetaHelperTest {

    @Test
    void rowMetadataTypesEachVariableByItsCalcModelColumn() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        Kpi kpi = task.getKpiList().get(0);
        // The condition brings in the variables material, bizdate and discount, alongside the
        // amount and customer fields the assertion expects.
        kpi.setCondition(QFilter.parse("material in (301,302) AND bizdate >= '2026-01-01' AND discount > 0"));
        // Null is passed where the other tests give the source bills, so this layout is built from
        // the model, the task and the KPI alone.
        RowMeta rowMeta = MetaHelper.createRowMetadata(new RebateCalCtx(RebateModelHelper.getRebateModel(1L), null, task, kpi));
        // The expected order puts amount ahead of the condition's three variables, in the order
        // they appear in the condition, and customer last.
        assertArrayEquals(new String[]{"amount", "material", "bizdate", "discount", "customer"}, rowMeta.getFieldNames());
        // a variable that the calc model lacks is a decimal
        assertArrayEquals(new DataType[]{DataType.BigDecimalType, DataType.LongType, DataType.DateType, DataType.BigDecimalType, DataType.LongType},
            Arrays.stream(rowMeta.getFields()).map(Field::getDataType).toArray());
        // BLOB has no mapped job type in FieldDBTypeUtil, so the lookup gives null instead of a
        // type.
        assertNull(FieldDBTypeUtil.getDataType(Types.BLOB));
    }
}
