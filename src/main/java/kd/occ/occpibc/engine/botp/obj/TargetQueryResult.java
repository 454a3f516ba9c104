/*
 * Pairs a target data object with a flag recording whether that target already existed.
 */
package kd.occ.occpibc.engine.botp.obj;

import kd.bos.dataentity.entity.DynamicObject;

public class TargetQueryResult {

    /**
     * 是否存在对应的目标数据，如果存在则进行更新该数据，而对于表单行或者表单则根据分组进行更新
     */
    private boolean isExist;

    private DynamicObject result;

    public TargetQueryResult(boolean isExist, DynamicObject result) {
        this.isExist = isExist;
        this.result = result;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public DynamicObject getResult() {
        return result;
    }

    public void setResult(DynamicObject result) {
        this.result = result;
    }
}
