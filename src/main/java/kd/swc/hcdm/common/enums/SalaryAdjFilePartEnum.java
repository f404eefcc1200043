/*
 * The parts of a salary adjustment file, each stored in its own entity.
 */
package kd.swc.hcdm.common.enums;

/**
 * 定调薪档案组成部分
 */
public enum SalaryAdjFilePartEnum {

    baseInfo("hcdm_adjfileinfo"),
    salaryAdjRecord("hcdm_salaryadjrecord");

    private final String entityId;

    SalaryAdjFilePartEnum(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }
}
