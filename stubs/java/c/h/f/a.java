// Stand-in for AndroidX Core's ContextCompat: the permission check.
package c.h.f;

import android.content.Context;
import android.os.Process;

public class a {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
