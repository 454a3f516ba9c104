// Stand-in for the host platform: database column types by their java.sql.Types code.
package kd.bos.newdevportal.entity.bo;

import java.sql.Types;

public enum DbTypes {
    NVARCHAR(Types.NVARCHAR), VARCHAR(Types.VARCHAR), CHAR(Types.CHAR), BIGINT(Types.BIGINT), INTEGER(Types.INTEGER),
    DECIMAL(Types.DECIMAL), NUMERIC(Types.NUMERIC), DOUBLE(Types.DOUBLE), FLOAT(Types.FLOAT), DATE(Types.DATE),
    TIMESTAMP(Types.TIMESTAMP), BOOLEAN(Types.BOOLEAN);

    private final int value;

    DbTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type of the code, or null for a code not listed.
     */
    public static DbTypes get(int value) {
        for (DbTypes type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
