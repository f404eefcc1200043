/*
 * Stand-in for the HR platform's list of event revocations.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisTransRevocationListBo {

    private List<HisTransRevocationBo> listHisTransRevocationBo;

    public List<HisTransRevocationBo> getListHisTransRevocationBo() {
        return listHisTransRevocationBo;
    }

    public void setListHisTransRevocationBo(List<HisTransRevocationBo> listHisTransRevocationBo) {
        this.listHisTransRevocationBo = listHisTransRevocationBo;
    }
}
