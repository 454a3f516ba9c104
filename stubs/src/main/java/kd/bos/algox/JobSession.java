// Stand-in for the host platform: a job run in memory; its outputs run in order on commit.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.Output;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.orm.ORM;

public class JobSession {

    private final List<DataSetX> outputDataSets = new ArrayList<>();

    private final List<Output> outputs = new ArrayList<>();

    private final Map<String, DataSet> keptDataSets = new HashMap<>();

    JobSession() {
    }

    /**
     * One data set with the rows of every input, in order; the layout is the first input's.
     */
    public DataSetX fromInput(Input[] inputs) {
        RowMeta rowMeta = inputs.length == 0 ? new RowMeta(new Field[0]) : ((OrmInput) inputs[0]).getRowMeta();
        List<Object[]> rows = new ArrayList<>();
        for (Input input : inputs) {
            OrmInput ormInput = (OrmInput) input;
            rows.addAll(ORM.create().query(ormInput.getEntityName(), ormInput.getSelectFields(), ormInput.getFilters(), ormInput.getRowMeta()));
        }
        return new DataSetX(this, rowMeta, rows);
    }

    void addOutput(DataSetX dataSet, Output output) {
        outputDataSets.add(dataSet);
        outputs.add(output);
    }

    public void commit(int timeout, TimeUnit unit) {
        for (int i = 0; i < outputs.size(); i++) {
            List<Object[]> rows = outputDataSets.get(i).rows;
            if (outputs.get(i) instanceof CustomizedOutput) {
                CustomizedOutput output = (CustomizedOutput) outputs.get(i);
                output.open();
                for (Object[] row : rows) {
                    output.write(row);
                }
                output.close();
            } else {
                DataSetOutput output = (DataSetOutput) outputs.get(i);
                keptDataSets.put(output.getId(), new DataSet(output.getRowMeta(), new ArrayList<>(rows)));
            }
        }
    }

    public DataSet readDataSet(String id) {
        return keptDataSets.get(id);
    }
}
