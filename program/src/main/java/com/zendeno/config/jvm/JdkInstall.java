package com.zendeno.config.jvm;

import com.welneria.framework.chooser.Named;
import com.zendeno.session.SettingsBase;

import java.io.File;
import java.util.UUID;

import org.jdom2.Element;

/**
 * A Java installation that sessions are launched with, as the general settings list it: its home
 * directory and what a check of its java executable found.
 */
public class JdkInstall extends SettingsBase implements Named {
    /**
     * A random id for every new instance. Load replaces it with the saved one, and copyFrom keeps
     * it, so an edited copy keeps its identity.
     */
    private String id = UUID.randomUUID().toString();
    private String name = "";
    private String customName = "";
    private String javaHome = "";
    private String vendor = "";
    private String version = "";
    private String vmType = "";
    private boolean jre = false;
    /**
     * Not saved, loaded or taken by copyFrom; setSettingsFile alone sets it.
     */
    private File settingsFile;

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * The custom name, if the user gave one, else the name.
     */
    public String getDisplayName() {
        // An empty custom name falls back to the name.
        return customName.isEmpty() ? name : customName;
    }

    public String getJavaHome() {
        return javaHome;
    }

    public void setJavaHome(String javaHome) {
        this.javaHome = javaHome;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVmType() {
        return vmType;
    }

    public void setVmType(String vmType) {
        this.vmType = vmType;
    }

    /**
     * The config file whose general settings list this installation.
     */
    public void setSettingsFile(File settingsFile) {
        this.settingsFile = settingsFile;
    }

    public boolean isJre() {
        return jre;
    }

    public void setJre(boolean jre) {
        this.jre = jre;
    }

    public boolean is64Bit() {
        // Any VM type text containing "64" counts as 64 bit.
        return vmType.contains("64");
    }

    /**
     * The classic VM came with Java 1.3 and earlier.
     */
    public boolean supportsClassicVm() {
        // "1.3" and "1.3.1_20" match. "1.30", "1.4.2" and "11" do not, because the digit after
        // "1." must stand alone.
        return version.matches("1\\.[0-3]([^0-9].*)?");
    }

    /**
     * Takes everything but the id.
     */
    public void copyFrom(JdkInstall other) {
        // The settings file is not copied either.
        name = other.name;
        customName = other.customName;
        javaHome = other.javaHome;
        vendor = other.vendor;
        version = other.version;
        vmType = other.vmType;
        jre = other.jre;
    }

    @Override
    public void save(Element element) {
        writeString(element, "id", id);
        writeString(element, "name", name);
        writeString(element, "customName", customName);
        writeString(element, "javaHome", javaHome);
        writeString(element, "vendor", vendor);
        writeString(element, "version", version);
        writeString(element, "vmType", vmType);
        writeBoolean(element, "jre", jre);
    }

    @Override
    public void load(Element element) {
        // Every field uses its current value as the default, so an element without an id keeps the
        // random one.
        id = readString(element, "id", id);
        name = readString(element, "name", name);
        customName = readString(element, "customName", customName);
        javaHome = readString(element, "javaHome", javaHome);
        vendor = readString(element, "vendor", vendor);
        version = readString(element, "version", version);
        vmType = readString(element, "vmType", vmType);
        jre = readBoolean(element, "jre", jre);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
