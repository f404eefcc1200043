/*
 * Types of the salary adjustment events recorded in hcdm_decadjevent.
 */
package kd.swc.hcdm.common.enums;

/**
 * 定调薪事件类型
 */
public enum EventTypeEnum {

    ADJFILE_ABANDON("3");

    private final String code;

    EventTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
