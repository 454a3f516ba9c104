// Stand-in for the host platform: an output that keeps the rows under its id for JobSession.readDataSet.
package kd.bos.algo.output;

import java.util.UUID;

import kd.bos.algo.Output;
import kd.bos.algo.RowMeta;

public class DataSetOutput implements Output {

    private final String id = UUID.randomUUID().toString();

    private final RowMeta rowMeta;

    public DataSetOutput(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public String getId() {
        return id;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }
}
