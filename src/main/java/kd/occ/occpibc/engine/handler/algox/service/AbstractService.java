/*
 * Base class holding the calculation context and expression variable that input and data services
 * read; init must run before getCtx, which otherwise returns null, and setExpVar is set
 * separately.
 */
package kd.occ.occpibc.engine.handler.algox.service;

import kd.occ.occpibc.engine.common.ExpVariable;
import kd.occ.occpibc.engine.handler.algox.common.RebateCalCtx;

/**
 * 算法X取数插件，用于直接取数，省略数据源
 *
 */
public abstract class AbstractService {
    private RebateCalCtx ctx;
    private ExpVariable expVar;

    /**
     * 初始化上下文
     * 
     * @param rebateCalCtx
     */
    public void init(RebateCalCtx rebateCalCtx) {
        this.ctx = rebateCalCtx;
    }

    public RebateCalCtx getCtx() {
        return ctx;
    }

    public ExpVariable getExpVar() {
        return expVar;
    }

    public void setExpVar(ExpVariable expVar) {
        this.expVar = expVar;
    }
}
