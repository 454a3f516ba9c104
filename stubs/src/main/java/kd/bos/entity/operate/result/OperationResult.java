// Stand-in for the host platform: the outcome of an operation, its messages and the bill numbers by position.
package kd.bos.entity.operate.result;

import java.util.List;
import java.util.Map;

public class OperationResult {

    private final boolean success;

    private final List<IOperateInfo> infos;

    private final Map<String, String> billNos;

    public OperationResult(boolean success, List<IOperateInfo> infos, Map<String, String> billNos) {
        this.success = success;
        this.infos = infos;
        this.billNos = billNos;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return infos;
    }

    /**
     * The bill number of each record by its position, "0" for the first.
     */
    public Map<String, String> getBillNos() {
        return billNos;
    }
}
