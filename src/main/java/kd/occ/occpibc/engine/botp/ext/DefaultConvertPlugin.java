/*
 * Convert plugin whose save, bill-comparison and row-comparison hooks all have empty bodies, so a
 * subclass overrides only the hooks it needs.
 */
package kd.occ.occpibc.engine.botp.ext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.formplugin.botp.AbstractConvertPlugin;
import kd.occ.ocbase.formplugin.botp.ConvertArgs;
import kd.occ.ocbase.formplugin.botp.ConvertRowArgs;

/**
 *
 *  输出业务表单默认botp插件，可覆写实现更多复杂字段的输出到结果表单接口
 */
public class DefaultConvertPlugin extends AbstractConvertPlugin {

    @Override
    public void beforeSave(DynamicObject dynamicObject) {

    }

    @Override
    public void compareBill(DynamicObject dataObject, DynamicObject existDataObject, ConvertArgs args) {

    }

    public void compareRow(DynamicObject dataObject, DynamicObject existDataObject, ConvertRowArgs args) {

    }
}
