/*
 * How an adjusted salary is calculated.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 调薪方式
 */
public enum CalcType {

    GRADE_RANK("1");

    private final String code;

    CalcType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
