/*
 * Error messages shared by the salary adjustment checks, filled with MessageFormat.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪错误信息
 */
public enum HCDMErrInfoEnum {

    /**
     * The {n} slots are filled by position from the args given to getMsg; this one expects the
     * joined field names in {0}.
     */
    COMMON_MUST_INPUT_VALUE("以下字段为必填项：{0}。", "HCDMErrInfoEnum_0"),
    ADJ_APPR_BILL_EMPLOYEE_EXISTS_CANDIDATE("{0}（{1}）：存在正在进行中的候选人定薪申请单（单据编号：{2}），无法进行定调薪。",
            "HCDMErrInfoEnum_1"),
    ADJ_APPR_BILL_EMPLOYEE_ITEM_BSED_DATE_ERROR("档案编号{0}: {1}({2}) 定调薪项目生效日期（{3}）必须晚于已审核候选人定薪申请单的项目生效日期（{4}）。",
            "HCDMErrInfoEnum_2");

    private final String message;

    private final String resourceId;

    HCDMErrInfoEnum(String message, String resourceId) {
        this.message = message;
        this.resourceId = resourceId;
    }

    /**
     * Hands the default text, resource id and args to ResManager.loadKDString under
     * swc-hcdm-opplugin, so args fill {0}, {1} and so on in order.
     */
    public String getMsg(Object... args) {
        return ResManager.loadKDString(message, resourceId, "swc-hcdm-opplugin", args);
    }
}
