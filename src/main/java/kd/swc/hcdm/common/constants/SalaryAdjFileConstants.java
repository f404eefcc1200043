/*
 * Constants of the salary adjustment file.
 */
package kd.swc.hcdm.common.constants;

import kd.bos.dataentity.entity.MultiLangEnumBridge;

/**
 * 定调薪档案常量
 */
public interface SalaryAdjFileConstants {

    /**
     * %1$s the employee number, %2$s the date the file is disabled from, %3$s the attribution type name.
     */
    MultiLangEnumBridge ADJFILE_VALIDATE_MESSAGE = new MultiLangEnumBridge("工号%1$s：定调薪档案在%2$s失效，无法进行%3$s。",
            "SalaryAdjFileConstants_0", "swc-hcdm-opplugin");
}
