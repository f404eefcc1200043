/*
 * Attribution type of a salary adjustment reason: fixing a salary or adjusting it.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪类型
 */
public enum AdjAttributionType {

    DECATTRTYPE("1", "定薪", "AdjAttributionType_0"),
    ADJATTRTYPE("2", "调薪", "AdjAttributionType_1");

    private final String code;

    private final String name;

    private final String resourceId;

    AdjAttributionType(String code, String name, String resourceId) {
        this.code = code;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return ResManager.loadKDString(name, resourceId, "swc-hcdm-opplugin");
    }

    /**
     * Returns null for an unknown code.
     */
    public static AdjAttributionType getByCode(String code) {
        return Arrays.stream(values()).filter(type -> type.code.equals(code)).findFirst().orElse(null);
    }
}
