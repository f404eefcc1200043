/*
 * The latest effective date found for a salary adjustment file, and the part it comes from.
 */
package kd.swc.hcdm.common.entity.adjfile;

import java.util.Date;

import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;

public class AdjFileMaxDateEntity {

    private final Date date;

    private final SalaryAdjFilePartEnum adjFilePart;

    public AdjFileMaxDateEntity(Date date, SalaryAdjFilePartEnum adjFilePart) {
        this.date = date;
        this.adjFilePart = adjFilePart;
    }

    public Date getDate() {
        return date;
    }

    public SalaryAdjFilePartEnum getAdjFilePart() {
        return adjFilePart;
    }
}
