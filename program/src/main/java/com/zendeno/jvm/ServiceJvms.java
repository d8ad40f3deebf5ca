package com.zendeno.jvm;

import com.zendeno.attach.JvmProcess;
import com.zendeno.attach.VmAttacher;
import com.zendeno.elevation.ElevationAbortedException;
import com.zendeno.elevation.ElevationDeniedException;
import com.zendeno.elevation.HelperStartException;
import com.zendeno.elevation.NoElevationException;
import com.zendeno.platform.OperatingSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The JVMs that run as Windows services. They are invisible to this process and are listed by
 * the elevated helper service.
 */
public class ServiceJvms {
    /**
     * Empty off Windows, where there are no service JVMs to list.
     */
    public static List<JvmProcess> listServiceJvms() throws IOException, ElevationAbortedException, HelperStartException {
        // Checked first, so on other platforms the helper is never asked for anything.
        if (!OperatingSystem.CURRENT.isWindows()) {
            return new ArrayList<JvmProcess>();
        }
        try {
            return VmAttacher.listVirtualMachines();
        } catch (NoElevationException e) {
            throw new ElevationAbortedException();
        } catch (ElevationDeniedException e) {
            throw new HelperStartException();
        }
    }
}
