/*
 * Stand-in for the salary platform's permission service: the admin orgs the current user may
 * handle are the rows of the stand-in entity perm_adminorg.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SWCPermissionServiceHelper {

    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityName, String permItemId, String propKey) {
        return BusinessDataServiceHelper.getTables().getOrDefault("perm_adminorg", Map.of()).keySet().stream()
                .collect(Collectors.toSet());
    }
}
