// Stand-in for the host platform: the database service, here only its id generator.
package kd.bos.db;

import java.util.UUID;

public class DB {

    public static String genStringId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }
}
