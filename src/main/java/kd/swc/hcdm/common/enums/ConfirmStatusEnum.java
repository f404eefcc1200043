/*
 * Confirm status of a person on a salary result confirm bill.
 */
package kd.swc.hcdm.common.enums;

/**
 * 确认状态
 */
public enum ConfirmStatusEnum {

    HAS_CONFIRM("1");

    private final String code;

    ConfirmStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
