// Stands for MPermissions 1.0.x (com.zhy.m.permission.PermissionProxy): what the generated
// X$$PermissionProxy classes implement to route a result to the annotated methods.
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
