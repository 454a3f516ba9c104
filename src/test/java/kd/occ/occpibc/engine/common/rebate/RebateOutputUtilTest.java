/*
 * Checks RebateOutputUtil's readings of the sample's rebate target fields and of output config 1,
 * including the model's form id, and checks copyData on a saved bill.
 */
package kd.occ.occpibc.engine.common.rebate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.occpibc.engine.Sample;

class RebateOutputUtilTest {

    @Test
    void rebateTargetFieldsAreKeyedByNameAndDisplayName() throws IOException {
        Sample.load();
        Map<String, IDataEntityProperty> keys = RebateOutputUtil.getIdNameKey4Target();
        // The same property object is found under its field name and under its display name.
        assertSame(keys.get("billno"), keys.get("Number"));
        assertSame(keys.get("customer"), keys.get("Customer"));
    }

    @Test
    void outputConfigFieldsModelFormAndCopy() throws IOException {
        Sample.load();
        DynamicObject output = RebateOutputUtil.getTargetInfo(1L);
        assertEquals(Arrays.asList("billno"), RebateOutputUtil.getBillUniqueField(output));
        assertEquals(Arrays.asList("material"), RebateOutputUtil.getRowUniqueField(output).stream().map(v -> v.getString("tid")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("amount", "rebateamount"),
            RebateOutputUtil.getRowUniqueSumField(output).stream().map(v -> v.getString("tid")).collect(Collectors.toList()));
        assertEquals("demo_salescalc", RebateOutputUtil.getRebateModelFormId(output));
        output.set("rebatemodel", null);
        // With no rebate model set on the config, a KDBizException is thrown instead of a null
        // form id.
        assertEquals("请先选择返利计算模型", assertThrows(KDBizException.class, () -> RebateOutputUtil.getRebateModelFormId(output)).getMessage());

        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject(Sample.BILL);
        RebateOutputUtil.copyData(Sample.bill("RT-001"), copy);
        // The copy carries the head and row values, but its ids are 0 on both the head and the
        // entry row, so it is a new record rather than the saved bill.
        assertEquals(Arrays.asList("0:RT-001:101"), Sample.rows(Arrays.asList(copy), "id", "billno", "customer"));
        assertEquals(Arrays.asList("0:301"), Sample.rows(copy.getDynamicObjectCollection("entryentity"), "id", "material"));
    }
}
