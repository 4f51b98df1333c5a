/*
 * Identifies a company by tenantId alone. equals and hashCode both ignore tenantName, so two
 * entries for the same tenant with different names still collapse into one in sets and match in
 * list lookups.
 */
package com.bramebex.gridsplus.bean;

/**
 * 公司 (tenant): Gson target of the auth reply and of auth/my/tenants; the same company when the
 * tenantId is equal.
 */
public class Company {

    private String tenantId;
    private String tenantName;

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Company)) {
            return false;
        }
        String other = ((Company) obj).tenantId;
        // Two companies whose tenantId is null count as equal, which matches hashCode returning 0
        // for null.
        return tenantId == null ? other == null : tenantId.equals(other);
    }

    @Override
    public int hashCode() {
        return tenantId == null ? 0 : tenantId.hashCode();
    }
}
