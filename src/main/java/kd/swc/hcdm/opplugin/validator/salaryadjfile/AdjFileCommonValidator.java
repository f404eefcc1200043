/*
 * Checks common to the operations of salary adjustment files: a person and an effective date are
 * required, and the effective date may not be after the end date.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 定调薪档案通用校验
 */
public class AdjFileCommonValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject adjFile = dataEntity.getDataEntity();
            if (adjFile.getDynamicObject("person") == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“人员”。", "AdjFileCommonValidator_0", "swc-hcdm-opplugin"));
            }
            Date bsed = adjFile.getDate("bsed");
            Date bsled = adjFile.getDate("bsled");
            if (bsed == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“生效日期”。", "AdjFileCommonValidator_1", "swc-hcdm-opplugin"));
            } else if (bsled != null && bsed.after(bsled)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("生效日期不能晚于失效日期。", "AdjFileCommonValidator_2", "swc-hcdm-opplugin"));
            }
        }
    }
}
