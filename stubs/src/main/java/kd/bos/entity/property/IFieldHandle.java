// Stand-in for the host platform: a field stored in a database column.
package kd.bos.entity.property;

public interface IFieldHandle {

    /**
     * The column's java.sql.Types code.
     */
    int getDbType();
}
