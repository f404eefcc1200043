/*
 * Query parameters for the person rows of a salary approval bill.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

public class AdjApprPerQueryParam {

    private Long adjApprBillId;

    public Long getAdjApprBillId() {
        return adjApprBillId;
    }

    public void setAdjApprBillId(Long adjApprBillId) {
        this.adjApprBillId = adjApprBillId;
    }
}
