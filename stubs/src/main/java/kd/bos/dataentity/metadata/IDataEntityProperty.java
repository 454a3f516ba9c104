// Stand-in for the host platform: a property of an entity or of one of its entries.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    /**
     * The entity type or the entry type that holds the property.
     */
    DynamicObjectType getParent();
}
