package com.zendeno.session;

import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.session.config.RecordingProfile;
import com.zendeno.session.config.SessionPaths;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.types.JavaVersion;
import com.zendeno.session.types.JdkMode;
import com.zendeno.session.types.SessionType;
import com.zendeno.session.types.SyncMode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppContextTest {
    @TempDir
    File configDir;

    /**
     * The context instance is static. Clearing it keeps one test's context, such as its default
     * JDK, out of the next test.
     */
    @AfterEach
    void clearContext() {
        AppContext.setInstance(null);
    }

    @Test
    void settingsOfAConfigDirectoryReadBackEqual() throws IOException {
        File configFile = new File(configDir, "config.xml");
        AppContext context = AppContext.load(configFile);
        // This must come before new SessionConfig(), because a new session takes its JVM id from
        // the running context.
        AppContext.setInstance(context);
        GeneralSettings general = context.getGeneralSettings();
        JdkInstall jre = new JdkInstall();
        jre.setName("JDK 17");
        jre.setJavaHome("/opt/jdk17");
        jre.setVersion("17.0.2");
        general.getJdkInstalls().add(jre);
        general.setDefaultJdkId(jre.getId());
        RecordingProfile profile = new RecordingProfile();
        profile.setName("CPU and JDBC");
        profile.setRecordings(List.of("cpu", "JDBC"));
        general.getRecordingProfiles().add(profile);
        general.getHiddenMessage(MessageId.VM_EXIT_WARNING).setShown(false);
        context.getEvaluationStatus().setKey("entered key");

        // A new session takes the default JRE of the running context.
        SessionConfig session = new SessionConfig();
        assertEquals(jre.getId(), session.getJvmConfigurationId());
        session.setId("7");
        session.setName("Shop server");
        session.setSessionType(SessionType.APPLICATION);
        session.setMainClass("shop.Main");
        session.setVmArguments("-Xmx2g");
        session.setPort(31757);
        session.setJavaVersion(JavaVersion.VERSION_1_7);
        session.setStopMode(JdkMode.MANUAL);
        session.setConfigSyncMode(SyncMode.COPY);
        // The "<" and ">" make the XML writer escape the value and the reader restore it.
        session.setConfigSyncCopyTarget("/srv/shop/config <copy>");
        session.setClassPaths(List.of("lib/shop.jar", "classes"));
        session.getSshConfig().setHostName("gateway.example");
        context.getSessions().add(session);
        // the address that remote attach used last, the IDE an integration went into
        context.getRemoteAttachSettings().setHost("app.example");
        context.getIntegrationSettings().getEclipseSettings().setPath("/opt/eclipse");
        context.save();

        AppContext read = AppContext.load(configFile);
        assertEquals("app.example", read.getRemoteAttachSettings().getHost());
        assertEquals("/opt/eclipse", read.getIntegrationSettings().getEclipseSettings().getPath());
        // A path never set reads back as an empty string, not null.
        assertEquals("", read.getIntegrationSettings().getNetBeansSettings().getPath());
        SessionConfig readSession = read.findSessionConfig("7");
        assertTrue(readSession.equalsSettings(session));
        assertEquals("Shop server", readSession.getName());
        assertEquals(SessionType.APPLICATION, readSession.getSessionType());
        assertEquals(List.of("lib/shop.jar", "classes"), readSession.getClassPaths());
        assertEquals("/srv/shop/config <copy>", readSession.getConfigSyncCopyTarget());
        assertEquals("1.7", readSession.getRootDirectory());
        GeneralSettings readGeneral = read.getGeneralSettings();
        assertEquals("/opt/jdk17", readGeneral.findJdk(readGeneral.getDefaultJdkId()).getJavaHome());
        assertTrue(readGeneral.findRecordingProfile(profile.getId()).hasRecording("JDBC"));
        assertFalse(readGeneral.getHiddenMessage(MessageId.VM_EXIT_WARNING).isShown());
        assertTrue(readGeneral.getHiddenMessage(MessageId.QUICKSTART).isShown());
        assertEquals("entered key", read.getEvaluationStatus().getKey());
        assertEquals("gateway.example", readSession.getSshConfig().getHostName());

        // Saving an unchanged reloaded context writes the same bytes. Reading and writing lose
        // nothing and keep their order.
        byte[] written = Files.readAllBytes(configFile.toPath());
        read.save();
        assertArrayEquals(written, Files.readAllBytes(configFile.toPath()));
    }

    @Test
    void sessionsReadFromAFileGetThatFilesSessionPaths() throws IOException {
        File configFile = new File(configDir, "config.xml");
        AppContext context = AppContext.load(configFile);
        SessionPaths paths = context.getGeneralSettings().getSessionPaths();
        // Shared session paths apply only to the listed ids ("3"), appended after the session's
        // own entries. Session "4" is untouched.
        paths.getSessionIds().add("3");
        paths.getClassPaths().add("shared/common.jar");
        for (String id : List.of("3", "4")) {
            SessionConfig session = new SessionConfig();
            session.setId(id);
            session.setClassPaths(new ArrayList<>(List.of("own.jar")));
            context.getSessions().add(session);
        }
        context.save();

        // The running context has no session paths; the file's own general settings apply.
        AppContext.setInstance(AppContext.load(new File(configDir, "other.xml")));
        AppContext read = AppContext.load(configFile);
        assertEquals(List.of("own.jar", "shared/common.jar"), read.findSessionConfig("3").getClassPaths());
        assertEquals(List.of("own.jar"), read.findSessionConfig("4").getClassPaths());

        // saved and read again, the session paths are not added a second time
        read.save();
        assertEquals(List.of("own.jar", "shared/common.jar"), AppContext.load(configFile).findSessionConfig("3").getClassPaths());
    }

    @Test
    void aConfigDirectoryWithoutConfigFileGivesDefaultsAndAForeignFileIsRefused() throws IOException {
        // A missing file gives a default context rather than an error.
        AppContext context = AppContext.load(new File(configDir, "config.xml"));
        assertTrue(context.getSessions().isEmpty());
        assertNotNull(context.getGeneralSettings().getHiddenMessage(MessageId.QUICKSTART));

        File foreign = new File(configDir, "other.xml");
        // A file with another root element is refused with an IOException.
        Files.writeString(foreign.toPath(), "<project/>");
        assertThrows(IOException.class, () -> AppContext.load(foreign));
    }

    /**
     * What FrontendWindow does for a session that an IDE started: at the session's end its profiling
     * settings are kept under the request's external key, and the next request with that key starts
     * with them, while its own name and launch settings stay.
     */
    @Test
    void profilingSettingsKeptUnderAnIdeKeyComeBackForTheNextRequest() throws IOException {
        File configFile = new File(configDir, "config.xml");
        AppContext context = AppContext.load(configFile);
        AppContext.setInstance(context);
        SessionConfig first = new SessionConfig();
        first.setName("shop.Main");
        first.setMainClass("shop.Main");
        first.setJavaVersion(JavaVersion.VERSION_1_7);
        first.setStopMode(JdkMode.MANUAL);
        first.getTriggerSettings().setLogFile("/tmp/triggers.log");
        // The key is saved with the file, so a fresh load below still finds it.
        context.registerExternalKey(first, "shop/Run Main");
        context.save();

        AppContext read = AppContext.load(configFile);
        SessionConfig next = new SessionConfig();
        next.setName("shop.Other");
        next.setMainClass("shop.Other");
        // Only the kept profiling settings are copied; the new request's name and main class stay.
        read.restoreExternalKey(next, "shop/Run Main");
        assertEquals(JavaVersion.VERSION_1_7, next.getJavaVersion());
        assertEquals(JdkMode.MANUAL, next.getStopMode());
        assertEquals("/tmp/triggers.log", next.getTriggerSettings().getLogFile());
        assertEquals("shop.Other", next.getName());
        assertEquals("shop.Other", next.getMainClass());

        SessionConfig unknown = new SessionConfig();
        // An unknown key leaves the session equal to a new default one.
        read.restoreExternalKey(unknown, "other/Run");
        assertTrue(unknown.equalsSettings(new SessionConfig()));
    }
}
