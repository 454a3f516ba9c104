/*
 * Checks that Map2CalModelFunc lays an incoming row out in the column order of the context's row
 * meta, matching columns by field name. Here the source layout is a, b and the target layout is b,
 * c, a. A target field with no source column is left null.
 */
package kd.occ.occpibc.engine.handler.algox.func;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.occ.occpibc.engine.Sample;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.rebate.RebateModelHelper;
import kd.occ.occpibc.engine.handler.algox.common.RebateCalCtx;

class Map2CalModelFuncTest {

    /**
     * Every field is typed as text, so two layouts built here differ only in their names and
     * order.
     */
    private static RowMeta rowMeta(String... names) {
        return new RowMeta(Arrays.stream(names).map(name -> new Field(name, DataType.StringType)).toArray(Field[]::new));
    }

    @Test
    void mapLaysTheRowOutByFieldNameInTheContextsRowMeta() throws IOException {
        RebateCalcTaskInfo task = Sample.load();
        RebateCalCtx ctx = new RebateCalCtx(RebateModelHelper.getRebateModel(1L), null, task, task.getKpiList().get(0));
        ctx.setRowMeta(rowMeta("b", "c", "a"));
        RowX row = new RowX(2);
        row.set(0, "value of a");
        row.set(1, "value of b");
        RowX mapped = new Map2CalModelFunc(MapFuncContext.getInstance(ctx, rowMeta("a", "b"))).map(row);
        // Traced through the layouts: b moves from source column 1 to target column 0, c has no
        // source column and stays null, and a moves from source column 0 to target column 2.
        assertEquals(Arrays.asList("value of b", null, "value of a"), Arrays.asList(mapped.get(0), mapped.get(1), mapped.get(2)));
    }
}
