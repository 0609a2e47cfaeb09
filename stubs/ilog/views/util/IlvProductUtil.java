// Stand-in for ilog.views.util.IlvProductUtil of the JViews Charts library, which no registry
// serves: the library's deployment registration, which this stand-in does not need.
package ilog.views.util;

public class IlvProductUtil {

    /**
     * Registers the deployment of the named product; nothing to do for the stand-in.
     */
    public static void DeploymentLicenseRequired(String productName) {
        // the stand-in charts need no registration
    }
}
