import com.zendeno.attach.JvmProcess;
import com.zendeno.install.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Build step (run with the program's classes by the source launcher): puts the stand-in for the native agent library
 * into an installation directory, under the name and in the platform directory where the attach tools look it up.
 * The platform directory for 32-bit JVMs is made too, as the installation's paths require it.
 * Arguments: the stand-in library, the installation directory (the one that holds agent.jar).
 */
public class AgentInstallation {
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[1]);
        // The 32-bit platform directory is made whatever this JVM's width; on a 32-bit JVM the
        // next call finds it there, which createDirectories allows.
        Files.createDirectories(dir.resolve(PathUtils.platformName(false)));
        Path platformDir = Files.createDirectories(dir.resolve(PathUtils.platformName(PathUtils.is64BitPlatform())));
        // REPLACE_EXISTING lets the step run again over an earlier installation.
        Files.copy(Paths.get(args[0]), platformDir.resolve(JvmProcess.getNativeAgentFileName()), StandardCopyOption.REPLACE_EXISTING);
    }
}
