// Stand-in for the host platform: a convert plugin; the hooks do nothing until a plugin overrides them.
package kd.occ.ocbase.formplugin.botp;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractConvertPlugin {

    public void afterConvert(DynamicObject dataObject) {
    }

    public void compareBill(DynamicObject dataObject, DynamicObject existDataObject, ConvertArgs args) {
    }

    public void beforeSave(DynamicObject dataObject) {
    }
}
