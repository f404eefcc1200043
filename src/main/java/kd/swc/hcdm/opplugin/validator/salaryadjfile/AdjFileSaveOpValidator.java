/*
 * Checks on saving salary adjustment files: a salary structure is required, and one employment
 * (depemp) has at most one file, not abandoned, per salary structure.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案保存校验
 */
public class AdjFileSaveOpValidator extends AbstractValidator {

    /**
     * Each file is checked on its own and errors are added per entity, so one bad file does not
     * stop the rest from being checked; a file without a structure gets only the structure error.
     */
    @Override
    public void validate() {
        // Built once and reused, so the loop costs one query per file that has a structure.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject adjFile = dataEntity.getDataEntity();
            DynamicObject salaryStructure = adjFile.getDynamicObject("salaystructure");
            if (salaryStructure == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“薪酬结构”。", "AdjFileSaveOpValidator_0", "swc-hcdm-opplugin"));
                // The duplicate query below needs the structure id, so a file without a structure
                // skips it.
                continue;
            }
            // Matches other files of the same employment and structure; boid not_equals keeps the
            // file's own versions out, and status not E lets an abandoned file coexist with a new
            // one.
            QFilter filter = new QFilter("depemp", QCP.equals, adjFile.getLong("depemp.id"))
                    .and("salaystructure", QCP.equals, salaryStructure.getLong("id"))
                    .and("boid", QCP.not_equals, adjFile.getLong("boid"))
                    .and("status", QCP.not_equals, "E");
            DynamicObject[] otherFiles = helper.query("number", filter.toArray());
            if (otherFiles.length > 0) {
                // Only the first match is named, for example F001, even when several files clash.
                addErrorMessage(dataEntity, ResManager.loadKDString("该任职在薪酬结构{0}下已有定调薪档案{1}。", "AdjFileSaveOpValidator_1",
                        "swc-hcdm-opplugin", salaryStructure.getString("name"), otherFiles[0].getString("number")));
            }
        }
    }
}
