/*
 * Static helpers that give a telemetry line a name the supplied NameValidator accepts, plus a
 * validator that accepts every name.
 */
package com.zendeno.frontend.telemetry.custom;

import com.zendeno.session.telemetry.TelemetryLine;

public class TelemetryNameResolver {

    /**
     * Never reports a duplicate and returns names unchanged, so applyName with this validator can
     * only restore an original name.
     */
    public static final NameValidator NO_CHECKS = new NameValidator() {
        @Override
        public boolean isDuplicate(String name) {
            return false;
        }

        @Override
        public String makeUnique(String name) {
            return name;
        }
    };

    private TelemetryNameResolver() {
    }

    /**
     * Starts from the saved original name if there is one, otherwise from the current name.
     * Example: a line named CPU that clashes keeps CPU as its original name and is renamed to
     * makeUnique's result; once CPU no longer clashes, the next call sets the name back to CPU.
     * Returns true whenever it renamed or restored the line.
     */
    public static boolean applyName(TelemetryLine telemetry, NameValidator checks) {
        String originalName = telemetry.getOriginalName();
        String name = originalName != null ? originalName : telemetry.getName();
        if (checks.isDuplicate(name)) {
            // the name clashes: remember the original name and switch to a unique one
            if (originalName == null) {
                telemetry.setOriginalName(name);
            }
            telemetry.rename(checks.makeUnique(name));
            return true;
        }
        // There is no clash, so the original name is restored if the line currently carries a
        // different name.
        if (!telemetry.getName().equals(name)) {
            telemetry.setName(name);
            return true;
        } else {
            return false;
        }
    }
}
