/*
 * Holds the source and destination row layouts that a map function needs. It is serializable so it
 * can be serialized along with the map function that holds it.
 */
package kd.occ.occpibc.engine.handler.algox.func;

import java.io.Serializable;

import kd.bos.algo.RowMeta;
import kd.occ.occpibc.engine.handler.algox.common.RebateCalCtx;

public class MapFuncContext implements Serializable {

    private static final long serialVersionUID = 5838761122213322292L;
    private RowMeta sourceRowMeta;

    private RowMeta destRowMeta;

    /**
     * The destination layout always comes from the calculation context's row meta. The source
     * layout is whatever the caller passes.
     */
    public static final MapFuncContext getInstance(RebateCalCtx ctx, RowMeta sourceRowMeta) {
        MapFuncContext mapFunctionContext = new MapFuncContext();
        mapFunctionContext.setSourceRowMeta(sourceRowMeta);
        mapFunctionContext.setDestRowMeta(ctx.getRowMeta());
        return mapFunctionContext;

    }

    public RowMeta getSourceRowMeta() {
        return sourceRowMeta;
    }

    public void setSourceRowMeta(RowMeta sourceRowMeta) {
        this.sourceRowMeta = sourceRowMeta;
    }

    public RowMeta getDestRowMeta() {
        return destRowMeta;
    }

    public void setDestRowMeta(RowMeta destRowMeta) {
        this.destRowMeta = destRowMeta;
    }
}
