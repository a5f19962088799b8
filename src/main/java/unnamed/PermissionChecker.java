/*
 * Combines the runtime permission grant with the permission's app-op. It returns 0 when allowed,
 * -1 when the grant is denied or the uid has no package, and -2 when the app-op blocks access.
 * checkMyPermission runs the same check for this process.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.util.ObjectsCompat;

public final class PermissionChecker {

    public static int checkAppPermission(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }

        String opName = AppOpsManagerCompat.permissionToOp(permission);
        // Permissions with no app-op rely on the grant alone.
        if (opName == null) {
            return 0;
        }

        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return -1;
            }

            // A uid shared by several packages is checked under its first package.
            packageName = packageNames[0];
        }

        int myUid = android.os.Process.myUid();
        String myPackageName = context.getPackageName();
        // This app's own uid and package go through checkOrNoteProxyOp; any other caller is noted
        // as a proxied access without throwing.
        int status = (myUid == uid && ObjectsCompat.equals(myPackageName, packageName))
                ? AppOpsManagerCompat.checkOrNoteProxyOp(context, uid, opName, packageName)
                : AppOpsManagerCompat.noteProxyOpNoThrow(context, opName, packageName);
        return (status == 0) ? 0 : -2;
    }

    public static int checkMyPermission(Context context, String permission) {
        return checkAppPermission(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }
}
