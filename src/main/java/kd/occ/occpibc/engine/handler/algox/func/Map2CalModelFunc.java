/*
 * Copies each incoming row into a new row laid out by the destination layout, matching columns by
 * field name, so data moves from the source layout into the calculation layout.
 */
package kd.occ.occpibc.engine.handler.algox.func;

import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;

public class Map2CalModelFunc extends AbstractRebateMapFunc {

    private static final long serialVersionUID = -4438478619503816082L;
    public Map2CalModelFunc(MapFuncContext mapFuncContext) {
        super(mapFuncContext);
    }

    @Override
    public RowX map(RowX rowX) {
        String[] fields = mapFuncContext.getDestRowMeta().getFieldNames();
        // The new row is sized to the destination layout, not the source one.
        RowX newRow = new RowX(fields.length);
        String[] allField = mapFuncContext.getSourceRowMeta().getFieldNames();
        for (String f : allField
        ) {
            int index = mapFuncContext.getSourceRowMeta().getFieldIndex(f);
            // Each source field lands at the position that has the same name in the destination.
            // Destination fields with no source counterpart are left unset.
            int desIndex = mapFuncContext.getDestRowMeta().getFieldIndex(f);
            newRow.set(desIndex, rowX.get(index));
        }
        return newRow;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return mapFuncContext.getDestRowMeta();
    }
}
