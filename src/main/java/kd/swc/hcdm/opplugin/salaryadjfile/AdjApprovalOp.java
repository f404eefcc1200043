/*
 * Operations of salary approval bills (hcdm_adjapprbill): registers the bill's save validator.
 * Its class name is also the key of the result and confirm forms the validator raises.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjApprovalSaveValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 员工定调薪申请单操作
 */
public class AdjApprovalOp extends SWCCoreBaseBillOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new AdjApprovalSaveValidator());
    }
}
