/*
 * Carries a department's id and name, exposed only through getters, with no setters or
 * constructor.
 */
package com.bramebex.gridsplus.bean;

/**
 * 员工所在部门 (core/address/organs).
 */
public class EmployeeOrgan {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
