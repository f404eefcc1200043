/*
 * Stand-in for the HR platform's history model service.
 */
package kd.hr.hbp.business.application.newhismodel;

import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.api.HisDiscardApiBo;

public interface IHisModelController {

    void discardBoData(HisDiscardApiBo hisDiscardApiBo);

    void revocationEvent(HisTransRevocationListBo hisTransRevocationListBo);
}
