/*
 * Check on abandoning salary adjustment files: an abandoned file (status E) cannot be abandoned again.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 定调薪档案作废校验
 */
public class SalaryAdjFileAbandonValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject adjFile = dataEntity.getDataEntity();
            // Putting the constant first means a null status is not treated as abandoned and does
            // not throw; any status other than E passes this check.
            if ("E".equals(adjFile.getString("status"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("档案{0}已作废，不能重复作废。",
                        "SalaryAjdFileAbandonValidator_0", "swc-hcdm-opplugin", adjFile.getString("number")));
            }
        }
    }
}
