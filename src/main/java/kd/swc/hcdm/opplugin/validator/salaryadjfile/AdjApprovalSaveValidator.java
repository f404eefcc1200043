/*
 * Validator of salary approval bills. The list checks run for submit, save and
 * donothing_submiteffect; other operations check country and candidates per bill. Then each bill
 * is checked with its person rows.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 员工定调薪申请单校验
 */
public class AdjApprovalSaveValidator extends DecAdjApprBaseValidator {

    @Override
    public void validate() {
        checkListData();
        boolean isListOperate = StringUtils.equalsAny(getOperateKey(), "submit", "save", "donothing_submiteffect");
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            String attributionType = bill.getString("salaryadjrsn.attributiontype");
            DynamicObject[] adjApprPersonData = getAdjApprPersonData(bill);
            if (!isListOperate && !validateCountry(dataEntity)) {
                checkCandidateExists(dataEntity, attributionType, adjApprPersonData);
            }
            checkCannotSubmit(bill);
            checkHasPerson(dataEntity, attributionType);
            checkRepeatDecAdj(dataEntity, adjApprPersonData);
            checkInitExists(dataEntity, adjApprPersonData);
            checkStandardItemRepeat(dataEntity, adjApprPersonData);
            checkEffectiveDate(dataEntity, adjApprPersonData, attributionType);
            checkExRateChanged(bill, attributionType, adjApprPersonData);
        }
    }
}
