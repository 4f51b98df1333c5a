/*
 * Read-only holder of a company's tenant id and name, shown in each list row.
 */
package com.bramebex.gridsplus.activity.user.model;

public class Company2 {

    private String tenantId;
    private String name;

    public String getTenantId() {
        return tenantId;
    }

    public String getName() {
        return name;
    }
}
