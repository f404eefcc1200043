/*
 * Checks on making salary adjustment files effective again: only a disabled file (status D) can,
 * and a new effective date given in the option variable var_bsed must be after the file's end date.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.text.ParseException;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 定调薪档案重新生效校验
 */
public class SalaryAdjFileAgainEffectValidator extends AbstractValidator {

    @Override
    public void validate() {
        Date newBsed = getNewBsed();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject adjFile = dataEntity.getDataEntity();
            if (!"D".equals(adjFile.getString("status"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("档案{0}：只有已失效的定调薪档案才能重新生效。",
                        "SalaryAdjFileAgainEffectValidator_0", "swc-hcdm-opplugin", adjFile.getString("number")));
            } else if (newBsed != null && adjFile.getDate("bsled") != null && !newBsed.after(adjFile.getDate("bsled"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("档案{0}：生效日期必须晚于失效日期{1}。",
                        "SalaryAdjFileAgainEffectValidator_1", "swc-hcdm-opplugin", adjFile.getString("number"),
                        SWCDateTimeUtils.formatDate(adjFile.getDate("bsled"))));
            }
        }
    }

    /**
     * A missing or unparsable var_bsed gives null, as the operation reads it.
     */
    private Date getNewBsed() {
        String bsedValue = getOption().getVariableValue("var_bsed", null);
        try {
            return SWCStringUtils.isNotEmpty(bsedValue) ? SWCDateTimeUtils.parseDate(bsedValue) : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
