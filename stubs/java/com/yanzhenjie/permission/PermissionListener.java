// Stand-in for AndPermission's PermissionListener (com.yanzhenjie.permission), not served by Maven Central:
// a small working replacement written for this project.
package com.yanzhenjie.permission;

public interface PermissionListener {

    void onSucceed(int requestCode);

    void onFailed(int requestCode);
}
