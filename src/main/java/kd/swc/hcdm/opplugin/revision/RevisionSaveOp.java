/*
 * Save operation of salary revision documents (hcdm_decadjrecordrevision): registers the
 * revision save validator.
 */
package kd.swc.hcdm.opplugin.revision;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hcdm.opplugin.revision.validator.RevisionSaveValidator;

/**
 * 定调薪记录修正保存
 */
public class RevisionSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RevisionSaveValidator());
    }
}
