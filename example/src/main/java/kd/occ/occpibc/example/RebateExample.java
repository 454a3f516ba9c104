/*
 * Reads a JSON data file, registers its entity schemas, saves its records through the "save"
 * operation, sets the current user and builds a RebateCalcTaskInfo with its KPIs and ladders. main
 * runs that task through RebateEngine.execute. In test mode it prints the returned rows as
 * name=value pairs. In a live run it prints every bill of the output config's target form with its
 * entry rows. The private helpers turn JSON nodes into DynamicObject values, ladders, QFilters and
 * BigDecimals, and text formats values for printing, which the tests' Sample helper reuses.
 */
package kd.occ.occpibc.example;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.occpibc.engine.RebateEngine;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.kpi.Kpi;
import kd.occ.occpibc.engine.common.kpi.ladder.AbstractLadder;
import kd.occ.occpibc.engine.common.kpi.ladder.AmountRateLadder;
import kd.occ.occpibc.engine.common.kpi.ladder.ManagementLadder;
import kd.occ.occpibc.engine.common.kpi.ladder.QtyRateLadder;
import kd.occ.occpibc.engine.common.kpi.ladder.UnConditionalLadder;
import kd.occ.occpibc.engine.common.rebate.RebateOutputUtil;

/**
 * The host's part, in short: loads a data file (entity schemas, records, the signed-in user and a rebate task), runs the
 * task through RebateEngine and prints the result rows (--test) or the output bills.
 *
 * Usage: RebateExample data.json [--test]
 */
public class RebateExample {

    /**
     * args[0] must name the data file; it is read before anything is caught, so a missing argument
     * ends with an uncaught ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws IOException {
        try {
            RebateCalcTaskInfo task = load(new File(args[0]));
            // Only an exact "--test" as the second argument turns test mode on; any other second
            // argument, or none, means a live run.
            task.setTest(args.length > 1 && args[1].equals("--test"));
            DataSet result = RebateEngine.execute(task);
            if (task.isTest()) {
                // The engine gives no DataSet for a task without KPIs: no rows to print.
                if (result != null) {
                    printRows(result);
                }
            } else {
                // The DataSet returned by a live run is not used; the bills of the form named by
                // the output config of the task's rebate model are printed instead.
                printBills(RebateOutputUtil.getTargetFormId(RebateOutputUtil.getTargetInfo(task.getRebateModelId())));
            }
        } catch (KDBizException e) {
            System.out.println("error: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Registers the file's schemas, saves its records, signs in its user and builds its task as the host does.
     */
    public static RebateCalcTaskInfo load(File dataFile) throws IOException {
        JsonNode data = new ObjectMapper().readTree(dataFile);
        // The records below are created by entity name, so their schemas are registered first.
        data.path("schemas").forEach(EntityMetadataCache::register);
        // "records" is an object keyed by entity name, each value an array of records, saved one
        // at a time in file order.
        data.path("records").fields().forEachRemaining(entity -> entity.getValue().forEach(record -> {
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity.getKey());
            fill(object, record);
            OperationResult result = OperationServiceHelper.executeOperate("save", entity.getKey(), new DynamicObject[]{object}, OperateOption.create());
            if (!result.isSuccess()) {
                // The first failed save stops the load with the entity name and the first error
                // message; nothing here undoes the records already saved.
                throw new KDBizException(entity.getKey() + ": " + result.getAllErrorOrValidateInfo().get(0).getMessage());
            }
        }));
        // A missing "user" gives asLong() its default of 0.
        RequestContext.get().setCurrUserId(data.path("user").asLong());

        // "task" is required: without it taskData is null and the next path call throws a
        // NullPointerException.
        JsonNode taskData = data.get("task");
        List<Kpi> kpis = new ArrayList<>();
        for (JsonNode kpiData : taskData.path("kpis")) {
            Kpi kpi = new Kpi();
            kpi.setField(kpiData.get("field").asText());
            // asText(null) leaves calcType null when the key is absent or JSON null.
            kpi.setCalcType(kpiData.path("calcType").asText(null));
            kpi.setCondition(filter(kpiData.get("condition")));
            // Ladders are added in file order, which matters because compareLadder takes the first
            // ladder that matches.
            for (JsonNode ladderData : kpiData.path("ladders")) {
                kpi.addLadder(ladder(ladderData));
            }
            kpis.add(kpi);
        }
        RebateCalcTaskInfo task = RebateCalcTaskInfo.newInstance(taskData.get("rebateModel").asLong(), filter(taskData.get("filter")),
            kpis, taskData.get("rebateObjectField").asText());
        // Each srcTargets entry is copied into the task's map as a long; an absent key adds
        // nothing.
        taskData.path("srcTargets").fields().forEachRemaining(target -> task.getSrcTargets().put(target.getKey(), target.getValue().asLong()));
        return task;
    }

    /**
     * An array value becomes an entry collection with one new row per element, filled by the same
     * method; any other value is set on the field through value().
     */
    private static void fill(DynamicObject object, JsonNode record) {
        record.fields().forEachRemaining(field -> {
            if (field.getValue().isArray()) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(field.getKey());
                field.getValue().forEach(row -> fill(rows.addNew(), row));
            } else {
                object.set(field.getKey(), value(field.getValue()));
            }
        });
    }

    /**
     * An unknown type string gives an UnConditionalLadder; only the two rate ladders read
     * baseLine, min and max, and a missing min or max is passed on as null.
     */
    private static AbstractLadder ladder(JsonNode data) {
        String type = data.get("type").asText();
        BigDecimal baseLine = decimal(data.get("baseLine"));
        AbstractLadder ladder;
        if (type.equals("AmountRateLadder")) {
            ladder = new AmountRateLadder(baseLine, decimal(data.get("min")), decimal(data.get("max")));
        } else if (type.equals("QtyRateLadder")) {
            ladder = new QtyRateLadder(baseLine, decimal(data.get("min")), decimal(data.get("max")));
        } else if (type.equals("ManagementLadder")) {
            ladder = new ManagementLadder();
        } else {
            ladder = new UnConditionalLadder();
        }
        // Missing amounts stay null through decimal(), and a missing groupNo becomes 0.
        ladder.setRebatepoint(decimal(data.get("rebatepoint")));
        ladder.setUnitrebate(decimal(data.get("unitrebate")));
        ladder.setFixedamount(decimal(data.get("fixedamount")));
        ladder.setGroupNo(data.path("groupNo").asInt());
        return ladder;
    }

    private static QFilter filter(JsonNode expression) {
        // An absent key or an explicit JSON null both give no filter; any other node is parsed as
        // QFilter expression text.
        return expression == null || expression.isNull() ? null : QFilter.parse(expression.asText());
    }

    private static BigDecimal decimal(JsonNode value) {
        return value == null || value.isNull() ? null : value.decimalValue();
    }

    private static Object value(JsonNode value) {
        if (value.isNull()) {
            return null;
        }
        // Every JSON number becomes a BigDecimal, including ids such as 101; booleans become
        // Boolean, and all other nodes are set as their text.
        return value.isNumber() ? value.decimalValue() : value.isBoolean() ? (Object) value.booleanValue() : value.asText();
    }

    private static void printRows(DataSet rows) {
        RowMeta rowMeta = rows.getRowMeta();
        for (Object[] row : rows) {
            StringJoiner line = new StringJoiner(" ");
            for (int i = 0; i < row.length; i++) {
                // Columns are printed in row-meta order, each value formatted by text().
                line.add(rowMeta.getFields()[i].getName() + "=" + text(row[i]));
            }
            System.out.println(line);
        }
    }

    private static void printBills(String form) {
        // An empty select string and an empty filter array are passed, so every bill of the form
        // is loaded.
        for (DynamicObject bill : BusinessDataServiceHelper.load(form, "", new QFilter[0])) {
            System.out.println(fields(bill));
            for (String entry : bill.getDynamicObjectType().getEntryTypes().keySet()) {
                for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
                    // Entry rows are printed under their bill, indented by two spaces and prefixed
                    // by the entry name.
                    System.out.println("  " + entry + ": " + fields(row));
                }
            }
        }
    }

    private static String fields(DynamicObject object) {
        StringJoiner line = new StringJoiner(" ");
        // The primary key always comes first, followed by the type's properties in the order its
        // key set gives them.
        line.add("id=" + object.getPkValue());
        for (String name : object.getDynamicObjectType().getProperties().keySet()) {
            line.add(name + "=" + text(object.get(name)));
        }
        return line.toString();
    }

    /**
     * A value as printed: a reference by its key, a number without trailing zeros, a date as yyyy-MM-dd.
     */
    public static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof BigDecimal) {
            // Example: 1000.00 strips to 1E+3, and toPlainString turns it back into "1000", so
            // scale differences never show.
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        // A null value prints as "null"; the date uses the JVM's default time zone.
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : String.valueOf(value);
    }
}
