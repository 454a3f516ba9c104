package kd.occ.occpibc.engine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.example.RebateExample;

/**
 * The example's sample (example/rebate.json), loaded afresh through the example host, and helpers to change it and
 * read results.
 */
public class Sample {

    public static final String BILL = "demo_rebatebill";

    /**
     * Drops the output bills of earlier runs and loads the sample's records and task again.
     */
    public static RebateCalcTaskInfo load() throws IOException {
        BusinessDataServiceHelper.saved(BILL).clear();
        return RebateExample.load(new File("example/rebate.json"));
    }

    /**
     * Loads a saved record, changes it and saves it back.
     */
    public static void change(String entity, long id, Consumer<DynamicObject> change) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(id, entity);
        change.accept(record);
        OperationServiceHelper.executeOperate("save", entity, new DynamicObject[]{record}, OperateOption.create());
    }

    /**
     * Adds a row of field, value pairs.
     */
    public static void addRow(DynamicObjectCollection rows, String... values) {
        DynamicObject row = rows.addNew();
        for (int i = 0; i < values.length; i += 2) {
            row.set(values[i], values[i + 1]);
        }
    }

    public static List<DynamicObject> bills() {
        return Arrays.asList(BusinessDataServiceHelper.load(BILL, "", new QFilter[0]));
    }

    public static DynamicObject bill(String billno) {
        return bills().stream().filter(bill -> billno.equals(bill.getString("billno"))).findFirst().orElse(null);
    }

    /**
     * Each record or entry row as its values of the fields, joined by ":".
     */
    public static List<String> rows(List<DynamicObject> rows, String... fields) {
        List<String> lines = new ArrayList<>();
        for (DynamicObject row : rows) {
            StringJoiner line = new StringJoiner(":");
            Arrays.stream(fields).forEach(field -> line.add(RebateExample.text(row.get(field))));
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Each row as its values of the columns, joined by ":".
     */
    public static List<String> rows(DataSet dataSet, String... columns) {
        RowMeta rowMeta = dataSet.getRowMeta();
        List<String> lines = new ArrayList<>();
        for (Object[] row : dataSet) {
            StringJoiner line = new StringJoiner(":");
            Arrays.stream(columns).forEach(column -> line.add(RebateExample.text(row[rowMeta.getFieldIndex(column)])));
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Runs the session with the data set as its output and reads the rows back.
     */
    public static DataSet run(JobSession session, DataSetX dataSetX) {
        DataSetOutput output = new DataSetOutput(dataSetX.getRowMeta());
        dataSetX.output(output);
        session.commit(60, TimeUnit.SECONDS);
        return session.readDataSet(output.getId());
    }
}
