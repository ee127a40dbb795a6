package app.sylanor.base.util;

/**
 * Whether a caller's packages include a given one.
 */
public class PackageChecker {
    public static boolean containsPackage(String[] packages, String pkg) {
        if (packages == null || pkg == null) {
            return false;
        }
        for (String p : packages) {
            if (pkg.equals(p)) {
                return true;
            }
        }
        return false;
    }
}
