/*
 * Development launcher that checks the Java version, starts FrontendApplication in development
 * mode and then runs the integration wizard.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.integration.wizard.WizardContext;

public class IntegrationApplication {
      
    public static void main(String[] args) {
        FrontendApplication.checkJavaVersion();
        FrontendApplication.startDevMode();

        WizardContext wizardContext = new WizardContext(0);
        wizardContext.run();
    }
}
