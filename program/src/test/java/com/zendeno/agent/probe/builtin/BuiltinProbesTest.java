package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.ProbeCallee;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.ProbeRegistry;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import jakarta.servlet.http.HttpServlet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Intercepted calls on objects of an application, as the instrumented code hands them to the probes
 * that the agent's start created, and the events and payloads that the probes make of them. The
 * native agent hands each thread its thread manager; the test does that for its thread.
 */
class BuiltinProbesTest {
    private final List<ProbeContext2> probes = new ArrayList<ProbeContext2>();
    private ZendeNoThreadManager threadManager;

    static class ShopServlet extends HttpServlet {
    }

    /**
     * A request of the web application, with the accessors that the servlet probe reads.
     */
    public static class ShopRequest {
        public String getRequestURI() {
            return "/shop/cart";
        }

        public String getHeader(String name) {
            return null;
        }

        public String getQueryString() {
            return "item=3";
        }

        public String getServletPath() {
            return "/shop";
        }
    }

    /**
     * A MongoDB collection as the probe sees it.
     */
    public static class Orders {
        public String getNamespace() {
            return "shop.orders";
        }
    }

    @BeforeEach
    void startAgent() throws Exception {
        threadManager = ZendeNoThreadManager.create(7);
        // The field is private, and the native agent normally fills it per thread; without it, the
        // probes have no thread manager to record into.
        Field local = ZendeNoThreadManager.class.getDeclaredField("threadManagerLocal");
        local.setAccessible(true);
        ((ThreadLocal<ZendeNoThreadManager>)local.get(null)).set(threadManager);
        ProbeRegistry.createBuiltinProbes(probes);
        ProbeHandler.getJavaCollector().initProbes(probes);
        ProbeCallee.setProbeRecording(true);
    }

    @AfterEach
    void stopAgent() throws Exception {
        // Cleared so that the thread manager does not stay on a thread that a later test may run
        // on.
        ProbeCallee.setProbeRecording(false);
        Field local = ZendeNoThreadManager.class.getDeclaredField("threadManagerLocal");
        local.setAccessible(true);
        ((ThreadLocal<ZendeNoThreadManager>)local.get(null)).remove();
    }

    private ProbeContext2 record(String name) {
        ProbeContext2 context = ProbeHandler.getJavaCollector().getProbeContext(name);
        context.getRecordingControl().setRecording(true, false, true, true, null);
        return context;
    }

    private List<ProbeEvent> events(ProbeContext2 context) {
        // The events are removed, so each call returns only the events recorded since the previous
        // call.
        return threadManager.removeEvents(context.getEventType()).getEvents();
    }

    @Test
    void servletRequestsBecomeEventsWithTheirUrlAndOutcome() throws Exception {
        XMLElement session = new XMLElement();
        session.parseString("<session><probes><probe name=\"builtin.ServletProbe\" showFullUrls=\"true\"/></probes></session>");
        ProbeHandler.updateProbeConfig(session, false);
        ProbeContext2 servlets = record("builtin.ServletProbe");
        // The servlet probe reads the request; the second argument is not used by these calls.
        Object[] arguments = {new ShopRequest(), null};

        // The first request completes normally.
        servlets.interceptEnter(new ShopServlet(), HttpServlet.class, "jakarta/servlet/Servlet", "service", null, arguments);
        servlets.interceptExit(HttpServlet.class, "jakarta/servlet/Servlet", "service", null, null);

        servlets.interceptEnter(new ShopServlet(), HttpServlet.class, "jakarta/servlet/Servlet", "service", null, arguments);
        // sendError(404) inside service marks the second request as not found.
        servlets.interceptEnter(null, Object.class, "jakarta/servlet/http/HttpServletResponse", "sendError", "(I)V", new Object[]{404});
        servlets.interceptExit(Object.class, "jakarta/servlet/http/HttpServletResponse", "sendError", "(I)V", null);
        servlets.interceptExit(HttpServlet.class, "jakarta/servlet/Servlet", "service", null, null);

        servlets.interceptEnter(new ShopServlet(), HttpServlet.class, "jakarta/servlet/Servlet", "service", null, arguments);
        IllegalStateException cause = new IllegalStateException("out of stock");
        // Here service ends with an exception and no normal exit. The event names the cause inside
        // the RuntimeException rather than the RuntimeException itself.
        servlets.interceptExceptionExit(HttpServlet.class, "jakarta/servlet/Servlet", "service", null, new RuntimeException(cause));

        List<ProbeEvent> events = events(servlets);
        // With showFullUrls set, the query string is part of the URL.
        assertEquals(Arrays.asList("/shop/cart?item=3", "/shop/cart?item=3", "/shop/cart?item=3 (Throwable: java.lang.IllegalStateException: out of stock)"),
                Arrays.asList(events.get(0).getDescription(), events.get(1).getDescription(), events.get(2).getDescription()));
        // completed, not found, exception
        assertArrayEquals(new int[]{0, 3, 2}, new int[]{events.get(0).getType(), events.get(1).getType(), events.get(2).getType()});
    }

    @Test
    void preparedStatementsAreRecordedWithTheirSql() {
        ProbeContext2 jdbc = record("builtin.JdbcProbe");
        // hashCode and equals work by identity so the statement can be matched to its SQL. Every
        // other method returns null, which throws for a primitive result, so the probe must not
        // call one.
        PreparedStatement statement = (PreparedStatement)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PreparedStatement.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? System.identityHashCode(proxy) : method.getName().equals("equals") ? proxy == args[0] : null);
        String sql = "SELECT * FROM orders WHERE id = ?";

        // The SQL comes from prepareStatement's argument and is tied to the statement that the
        // call returns.
        jdbc.interceptEnter(null, Object.class, "java/sql/Connection", "prepareStatement", null, new Object[]{sql});
        jdbc.interceptExit(Object.class, "java/sql/Connection", "prepareStatement", null, statement);
        jdbc.interceptEnter(statement, Object.class, "java/sql/Statement", "executeQuery", "()Ljava/sql/ResultSet;", new Object[0]);
        // the driver's own nested call is not recorded again
        jdbc.interceptEnter(statement, Object.class, "java/sql/Statement", "execute", "()Z", new Object[0]);
        jdbc.interceptExit(Object.class, "java/sql/Statement", "execute", "()Z", true);
        jdbc.interceptExit(Object.class, "java/sql/Statement", "executeQuery", "()Ljava/sql/ResultSet;", null);

        List<BasePayloadInfo> payloads = ProbeHandler.getJavaCollector().getPayloads(jdbc.getProbeId());
        assertEquals(1, payloads.size());
        assertEquals(sql, payloads.get(0).getDescription());
        List<ProbeEvent> events = events(jdbc);
        assertEquals(1, events.size());
        assertEquals(sql, events.get(0).getDescription());
        assertEquals(1, events.get(0).getType());
        long[] average = new long[2];
        ((AverageDurationProbe)jdbc.getProbe()).collectAverage(jdbc, average);
        assertEquals(1, average[0]);
    }

    @Test
    void statementsPreparedThroughAWrappingConnectionKeepTheirSql() {
        ProbeContext2 jdbc = record("builtin.JdbcProbe");
        PreparedStatement driverStatement = statement();
        PreparedStatement pooledStatement = statement();
        String sql = "UPDATE orders SET state = ? WHERE id = ?";

        // the pool's connection prepares the statement with the driver's connection and wraps it
        jdbc.interceptEnter(null, Object.class, "java/sql/Connection", "prepareStatement", null, new Object[]{sql});
        jdbc.interceptEnter(null, Object.class, "java/sql/Connection", "prepareStatement", null, new Object[]{sql});
        jdbc.interceptExit(Object.class, "java/sql/Connection", "prepareStatement", null, driverStatement);
        jdbc.interceptExit(Object.class, "java/sql/Connection", "prepareStatement", null, pooledStatement);
        jdbc.interceptEnter(pooledStatement, Object.class, "java/sql/Statement", "executeUpdate", "()I", new Object[0]);
        jdbc.interceptExit(Object.class, "java/sql/Statement", "executeUpdate", "()I", 1);

        List<ProbeEvent> events = events(jdbc);
        // Only the executed statement produces an event; preparing a statement produces none.
        assertEquals(1, events.size());
        assertEquals(sql, events.get(0).getDescription());
    }

    private PreparedStatement statement() {
        return (PreparedStatement)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PreparedStatement.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? System.identityHashCode(proxy) : method.getName().equals("equals") ? proxy == args[0] : null);
    }

    @Test
    void operationsOnManyObjectsAreCounted() {
        ProbeContext2 mongo = record("builtin.MongoDbProbe");
        mongo.interceptEnter(new Orders(), Object.class, "com/mongodb/client/MongoCollection", "insertMany", null,
                new Object[]{Arrays.asList("order 1", "order 2")});
        mongo.interceptExit(Object.class, "com/mongodb/client/MongoCollection", "insertMany", null, null);
        mongo.interceptEnter(new Orders(), Object.class, "com/mongodb/client/MongoCollection", "drop", null, new Object[0]);
        mongo.interceptExit(Object.class, "com/mongodb/client/MongoCollection", "drop", null, null);

        List<BasePayloadInfo> payloads = ProbeHandler.getJavaCollector().getPayloads(mongo.getProbeId());
        // Payloads group insertMany without its count, and drop falls under "other operations".
        // The events below still name each operation.
        assertEquals(Arrays.asList("shop.orders.insertMany ", "shop.orders other operations"),
                Arrays.asList(payloads.get(0).getDescription(), payloads.get(1).getDescription()));
        List<ProbeEvent> events = events(mongo);
        assertEquals(Arrays.asList("shop.orders.insertMany 2 objects", "shop.orders.drop"),
                Arrays.asList(events.get(0).getDescription(), events.get(1).getDescription()));
    }
}
