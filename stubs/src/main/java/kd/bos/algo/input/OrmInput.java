// Stand-in for the host platform: an input that queries an entity's records through the ORM.
package kd.bos.algo.input;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;

public class OrmInput implements Input {

    private final String name;

    private final String entityName;

    private final String selectFields;

    private final QFilter[] filters;

    private final RowMeta rowMeta;

    public OrmInput(String name, String entityName, String selectFields, QFilter[] filters, RowMeta rowMeta) {
        this.name = name;
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.filters = filters;
        this.rowMeta = rowMeta;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }
}
