package com.zendeno.integrations.idea.attach;

import com.intellij.execution.configurations.JavaCommandLine;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.ide.plugins.cl.PluginClassLoader;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassInitializer;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.MethodSignature;
import com.intellij.util.PathsList;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.settings.ProfilerRunSettings;
import com.zendeno.integrations.protocol.AttachProfilingRequest;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.NavigationRequest;
import com.zendeno.integrations.protocol.ProfilingRequest;
import com.zendeno.integrations.protocol.ShowErrorRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Plays the IDE that hosts the plugin: reads the plugin's descriptor, loads the classes it names through a
 * PluginClassLoader and starts the application service, then hands in a project of a few stand-in PSI classes. The
 * service sends an attach request for the project through its Connector to the GUI's end, played on 127.0.0.1, and
 * the GUI's navigation requests land on the project's classes and methods; a run configuration run under the
 * plugin's runner reaches the GUI's end as a profiling request.
 */
class PluginHostTest {
    /**
     * New for each test. It holds bin, src and classes.
     */
    @TempDir
    File dir;

    /**
     * Every navigate of the project's classes and methods adds a line here. The tests poll it to
     * see where navigation landed.
     */
    private final BlockingQueue<String> shown = new LinkedBlockingQueue<>();
    /**
     * Qualified name to class. Filled by the Cls constructor, and read by findClass and
     * findInnerClassByName.
     */
    private final Map<String, PsiClass> classes = new HashMap<>();

    private PluginClassLoader loader;
    private org.w3c.dom.Document descriptor;

    @Test
    void attachRequestThenNavigationIntoTheProject() throws Exception {
        File bin = new File(dir, "bin");
        // Must come first, since it sets loader and descriptor, which the checks below read.
        ProfilerService service = startHost(bin);
        // The components are loaded, not started: AttachAction's string table can't initialise
        NodeList components = descriptor.getElementsByTagName("implementation-class");
        // The descriptor names exactly one component.
        assertEquals(1, components.getLength());
        assertTrue(Class.forName(components.item(0).getTextContent(), false, loader).getName().endsWith("AttachAction"));

        Project project = project();
        // What the attach dialog sends once the user says OK
        AttachProfilingRequest attach = new AttachProfilingRequest(true, project.getName(),
                new File[]{new File(dir, "src")}, new File[]{new File(dir, "classes")},
                project.getLocationHash() + '#' + project.getName());
        // The request is sent before any GUI runs. The service starts the GUI command, whose
        // script writes its arguments to bin/started.
        service.sendRequest(attach, new AttachCallback(project));

        try (Socket socket = connectAsGui(bin)) {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            // The plugin opens with the protocol version, and the GUI answers TRUE. Two flags and
            // then the pending request follow.
            assertEquals(Connector.PROTOCOL_VERSION, in.readObject());
            out.writeObject(Boolean.TRUE);
            assertEquals(Boolean.TRUE, in.readObject()); // the plugin shows source
            assertEquals(Boolean.FALSE, in.readObject()); // and no bytecode
            AttachProfilingRequest received = (AttachProfilingRequest) in.readObject();
            // The request keeps its id, and the navigation requests below name the session by it.
            assertEquals(attach.getId(), received.getId());
            assertEquals("shop", received.getSessionName());
            String id = received.getId();

            // Overloads are told apart by their parameter types. buy(int, String) is chosen over
            // buy(int), and the record shows "(2)".
            out.writeObject(new NavigationRequest("Shop", "demo", "buy", new String[]{"int", "java.lang.String"}, null, id, false));
            // Nothing ties the navigation to the write, so the test waits up to 10 s for it.
            assertEquals("demo.Shop.buy(2)", shown.poll(10, TimeUnit.SECONDS));
            // inherited method: found in the superclass
            out.writeObject(new NavigationRequest("Shop", "demo", "close", new String[0], null, id, false));
            assertEquals("demo.Base.close(0)", shown.poll(10, TimeUnit.SECONDS));
            // nested class; a generic array parameter matches by its class once the dimensions are stripped
            out.writeObject(new NavigationRequest("Shop$Cart", "demo", "put", new String[]{"java.util.List[]"}, null, id, false));
            assertEquals("demo.Shop.Cart.put(1)", shown.poll(10, TimeUnit.SECONDS));
            // no such method: the class is shown
            out.writeObject(new NavigationRequest("Shop", "demo", "buy", new String[]{"long"}, null, id, false));
            assertEquals("demo.Shop", shown.poll(10, TimeUnit.SECONDS));
            // an unknown class, and a request id no session has: the GUI is told the IDE found nothing
            out.writeObject(new NavigationRequest("Gone", "demo", null, null, null, id, false));
            // A failed lookup is answered on the socket, and nothing is navigated.
            assertInstanceOf(ShowErrorRequest.class, in.readObject());
            out.writeObject(new NavigationRequest("Shop", "demo", null, null, null, "other", false));
            assertInstanceOf(ShowErrorRequest.class, in.readObject());
        }
        // After the socket closes, nothing more has been shown, so the failed requests added
        // nothing.
        assertEquals(null, shown.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void runConfigurationUnderTheRunner() throws Exception {
        File bin = new File(dir, "bin");
        startHost(bin);
        // The runner class is taken from the descriptor's programRunner entry and loaded through
        // the plugin's loader.
        Element runnerEntry = (Element) descriptor.getElementsByTagName("programRunner").item(0);
        ProgramRunner runner = (ProgramRunner) loader.loadClass(runnerEntry.getAttribute("implementation"))
                .getConstructor().newInstance();
        ProfilerRunSettings settings = (ProfilerRunSettings) runner.createConfigurationData();
        // The test's own Java home passes the check.
        settings.JVM = System.getProperty("java.home");
        settings.WINDOW = true;
        runner.checkConfiguration(settings);
        // a folder that is no JVM home: the message says why, but its key is hidden, so its lookup fails
        ProfilerRunSettings noJvm = (ProfilerRunSettings) runner.createConfigurationData();
        noJvm.JVM = dir.getPath();
        assertThrows(MissingResourceException.class, () -> runner.checkConfiguration(noJvm));

        // The host runs the configuration "Shop main" under the runner
        JavaParameters parameters = new JavaParameters();
        parameters.setMainClass("demo.Shop");
        parameters.getClassPath().add(new File(dir, "classes").getPath());
        parameters.getProgramParametersList().add("--items");
        parameters.getProgramParametersList().add("2 apples");
        parameters.getVMParametersList().add("-Xmx64m");
        parameters.setWorkingDirectory(dir.getPath());
        // The environment carries the project, a profile named "Shop main" and a command line
        // giving these parameters.
        runner.execute(new ExecutionEnvironment(project(), () -> "Shop main", (JavaCommandLine) () -> parameters, settings));

        try (Socket socket = connectAsGui(bin)) {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            assertEquals(Connector.PROTOCOL_VERSION, in.readObject());
            out.writeObject(Boolean.TRUE);
            // The two flags after the handshake are not checked here.
            in.readObject();
            in.readObject();
            ProfilingRequest received = (ProfilingRequest) in.readObject();
            assertTrue(received.isNewWindow());
            assertEquals("Shop main", received.getSessionName());
            // The key is the project's location hash, '#' and the profile name.
            assertEquals("shop-5f2a#Shop main", received.getExternalKey());
            // The source path comes from the project's OrderEnumerator, and the class path from
            // the parameters.
            assertArrayEquals(new File[]{new File(dir, "src")}, received.getSourcePath());
            assertArrayEquals(new File[]{new File(dir, "classes")}, received.getClassPath());
            assertEquals("demo.Shop", received.getMainClassOrJar());
            // An argument containing a space is quoted.
            assertEquals("--items \"2 apples\"", received.getArguments());
            assertEquals("-Xmx64m", received.getJVMArguments());
            assertEquals(dir, received.getWorkingDirectory());
            // The Java home arrives in canonical form.
            assertEquals(new File(System.getProperty("java.home")).getCanonicalFile(), received.getJavaHome());
        }
    }

    /**
     * Reads the plugin's descriptor through its class loader and starts the application services it names; the GUI
     * command is a script in bin that notes its arguments.
     */
    private ProfilerService startHost(File bin) throws Exception {
        // Installed as the current application before any service is registered or looked up.
        Application application = new Application();
        ApplicationManager.setApplication(application);
        // The plugin's classes are read from the location ProfilerService was loaded from.
        URL pluginClasses = ProfilerService.class.getProtectionDomain().getCodeSource().getLocation();
        // The test's loader is the parent. The casts to ProgramRunner and ProfilerRunSettings only
        // work if those types are the test's own classes.
        loader = new PluginClassLoader(new URL[]{pluginClasses}, getClass().getClassLoader(),
                PluginId.getId("com.zendeno.integrations.idea"));
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(loader.getResourceAsStream("META-INF/plugin.xml"));
        // Every applicationService in plugin.xml is created with its no-arg constructor and
        // registered under its implementation class.
        NodeList services = descriptor.getElementsByTagName("applicationService");
        for (int i = 0; i < services.getLength(); i++) {
            register(application, loader.loadClass(((Element) services.item(i)).getAttribute("serviceImplementation")));
        }
        ProfilerService service = ProfilerService.getInstance();
        // The script and, later, its started file live in bin.
        bin.mkdirs();
        File gui = new File(bin, "zendeno");
        // The arguments are written to a temporary file and renamed, so connectAsGui never reads a
        // partly written file.
        Files.writeString(gui.toPath(), "echo \"$@\" > started.tmp && mv started.tmp started\n");
        service.setZendenoExecutable(gui.getPath());
        return service;
    }

    @SuppressWarnings("unchecked")
    private static <T> void register(Application application, Class<T> serviceClass) throws Exception {
        application.registerService(serviceClass, serviceClass.getConstructor().newInstance());
    }

    /**
     * Waits up to 10 s in all for the started file. If it never appears, reading it throws.
     */
    private static Socket connectAsGui(File bin) throws Exception {
        File started = new File(bin, "started");
        long end = System.currentTimeMillis() + 10000;
        while (!started.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The port is the second space-separated argument.
        int port = Integer.parseInt(Files.readString(started.toPath()).trim().split(" ")[1]);
        // The plugin may not be listening yet, so connecting is retried every 20 ms until the same
        // deadline.
        while (true) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(20);
            }
        }
    }

    /** demo.Base { close() }, demo.Shop extends Base { buy(int), buy(int, String), class Cart { put(List<String>[]) } }. */
    private Project project() {
        // Registered so that the array parameter's generic type can resolve to a class.
        Cls list = new Cls("java.util.List", null, null);
        Cls base = new Cls("demo.Base", null, null);
        base.method("close");
        Cls shop = new Cls("demo.Shop", null, base);
        shop.method("buy", type("int"));
        shop.method("buy", type("int"), type("java.lang.String"));
        // Nested in Shop, which gives the qualified name demo.Shop.Cart and makes it one of Shop's
        // children.
        Cls cart = new Cls("Cart", shop, null);
        // The canonical text carries the type argument, while resolveGenerics yields the bare List
        // class.
        PsiClassType listOfString = new PsiClassType() {
            public String getCanonicalText() {
                return "java.util.List<java.lang.String>";
            }

            public ClassResolveResult resolveGenerics() {
                return () -> list;
            }
        };
        cart.method("put", new PsiArrayType(listOfString));
        // Classes are found only through the map, and an unknown name gives null.
        JavaPsiFacade facade = new JavaPsiFacade() {
            public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
                return classes.get(qualifiedName);
            }
        };
        // The class path is empty, and the source path holds dir/src, which the profiling request
        // reports.
        OrderEnumerator paths = new OrderEnumerator() {
            public PathsList getPathsList() {
                return new PathsList();
            }

            public PathsList getSourcePathsList() {
                PathsList sources = new PathsList();
                sources.add(new File(dir, "src").getPath());
                return sources;
            }
        };
        return new Project() {
            public String getName() {
                return "shop";
            }

            public String getLocationHash() {
                // Becomes the prefix of the external key.
                return "shop-5f2a";
            }

            public boolean isDisposed() {
                return false;
            }

            // Only the facade and the enumerator are served; any other service is null.
            public <T> T getService(Class<T> serviceClass) {
                return serviceClass == JavaPsiFacade.class ? serviceClass.cast(facade)
                        : serviceClass == OrderEnumerator.class ? serviceClass.cast(paths) : null;
            }
        };
    }

    private static PsiType type(String text) {
        return new PsiType() {
            public String getCanonicalText() {
                return text;
            }
        };
    }

    /** A class of the stand-in project; showing it or one of its methods is recorded. */
    private class Cls implements PsiClass {
        final String qualifiedName;
        final Cls outer;
        final Cls superClass;
        final List<PsiElement> children = new ArrayList<>();

        /**
         * Nested names are joined with '.', not '$'. Every class registers itself on construction.
         */
        Cls(String name, Cls outer, Cls superClass) {
            this.qualifiedName = outer == null ? name : outer.qualifiedName + '.' + name;
            this.outer = outer;
            this.superClass = superClass;
            if (outer != null) outer.children.add(this);
            classes.put(qualifiedName, this);
        }

        void method(String name, PsiType... parameterTypes) {
            children.add(new Method(this, name, parameterTypes));
        }

        public String getQualifiedName() {
            return qualifiedName;
        }

        /**
         * checkBases is ignored.
         */
        public PsiClass findInnerClassByName(String name, boolean checkBases) {
            return classes.get(qualifiedName + '.' + name);
        }

        /**
         * Only the class's own methods, whatever checkBases says. Finding Base.close from Shop
         * relies on the caller walking getSuperClass.
         */
        public PsiMethod[] findMethodsByName(String name, boolean checkBases) {
            return children.stream().filter(c -> c instanceof Method && ((Method) c).name.equals(name))
                    .toArray(PsiMethod[]::new);
        }

        public PsiMethod[] getConstructors() {
            return new PsiMethod[0];
        }

        public PsiClassInitializer[] getInitializers() {
            return new PsiClassInitializer[0];
        }

        public PsiClass getSuperClass() {
            return superClass;
        }

        public PsiElement getParent() {
            return outer;
        }

        public PsiElement[] getChildren() {
            return children.toArray(new PsiElement[0]);
        }

        public boolean hasModifierProperty(String name) {
            return false;
        }

        public void navigate(boolean requestFocus) {
            shown.add(qualifiedName);
        }

        public boolean canNavigate() {
            return true;
        }
    }

    private class Method implements PsiMethod {
        final Cls owner;
        final String name;
        final PsiType[] parameterTypes;

        Method(Cls owner, String name, PsiType[] parameterTypes) {
            this.owner = owner;
            this.name = name;
            this.parameterTypes = parameterTypes;
        }

        public MethodSignature getSignature(PsiSubstitutor substitutor) {
            // The signature carries nothing but the parameter types.
            return () -> parameterTypes;
        }

        public boolean isConstructor() {
            return false;
        }

        public PsiElement getParent() {
            return owner;
        }

        public PsiElement[] getChildren() {
            return new PsiElement[0];
        }

        public boolean hasModifierProperty(String name) {
            return false;
        }

        /**
         * The record is owner, method and parameter count, so overloads are told apart by their
         * number of parameters.
         */
        public void navigate(boolean requestFocus) {
            shown.add(owner.qualifiedName + '.' + name + '(' + parameterTypes.length + ')');
        }

        public boolean canNavigate() {
            return true;
        }
    }
}
