/*
 * One item effective date of an audited candidate salary application, for one adjustment file.
 */
package kd.swc.hcdm.business.vo.candSetSalApplid;

import java.util.Date;

public class CandSetSalApplidEntity {

    private final Long adjFileId;

    private final Long standardItemId;

    private final Date salItemBsed;

    private final String billNo;

    public CandSetSalApplidEntity(Long adjFileId, Long standardItemId, Date salItemBsed, String billNo) {
        this.adjFileId = adjFileId;
        this.standardItemId = standardItemId;
        this.salItemBsed = salItemBsed;
        this.billNo = billNo;
    }

    public Date getSalItemBsed() {
        return salItemBsed;
    }
}
