/*
 * Base class for map functions that carry a MapFuncContext holding the source and destination row
 * layouts.
 */
package kd.occ.occpibc.engine.handler.algox.func;

import kd.bos.algox.MapFunction;

public abstract class AbstractRebateMapFunc extends MapFunction {

    MapFuncContext mapFuncContext ;

    AbstractRebateMapFunc(MapFuncContext mapFuncContext) {
        this.mapFuncContext = mapFuncContext;
    }
}
