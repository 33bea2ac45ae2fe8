package kd.bos.host;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.primitives.Primitives;

import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.Jdbc;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * Stand-in for the host platform's runtime: loads the application as the host does and calls it.
 * <pre>
 * HostRunner [--sql FILE]... [--calls FILE | TARGET METHOD [JSON-ARRAY-OF-ARGUMENTS]
 *                              | --form PLUGIN_CLASS ENTITY ID [JSON-ARRAY-OF-ACTIONS]]
 * </pre>
 * 1. runs each seed SQL file on the database; 2. creates the request context (first account of
 * the eb.accounts setting, user eb.user); 3. starts the application (the eb.starter setting);
 * 4. runs the calls: TARGET is a service name that ServiceFactory resolves or a class name (or
 * CLASS::FACTORY(JSON-ARRAY): the instance that a static factory makes), the
 * arguments are converted with fastjson to the method's parameter types and the result is printed
 * as one JSON line; "--form ..." (an argument or a line of the calls file, run in the order given with
 * the calls file's lines) opens a form, see {@link #form};
 * 5. exits non-zero, printing the exception, where a call throws.
 */
public class HostRunner {
    private static final Log log = LogFactory.getLog(HostRunner.class);
    private static final String SERVICE_FACTORY = "kd.epm.eb.servicehelper.ServiceFactory";

    public static void main(String[] args) throws Exception {
        List<String> calls = new ArrayList<>();
        List<String> call = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--sql".equals(args[i])) {
                Jdbc.runScript(args[++i]);
            } else if ("--form".equals(args[i])) {
                StringBuilder line = new StringBuilder("--form");
                for (int n = i + 3; i < n; ) {
                    line.append(' ').append(args[++i]);
                }
                if (i + 1 < args.length && args[i + 1].startsWith("[")) {
                    line.append(' ').append(args[++i]);
                }
                calls.add(line.toString());
            } else if ("--calls".equals(args[i])) {
                for (String line : Files.readAllLines(Paths.get(args[++i]), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                        calls.add(line.trim());
                    }
                }
            } else {
                call.add(args[i]);
            }
        }
        Account account = AccountUtils.getAllAccountsOfCurrentEnv().get(0);
        RequestContextCreator.createBatch(account.getTenantId(), account.getAccountId(), Settings.userId());
        start();
        int status = 0;
        try {
            if (!call.isEmpty()) {
                System.out.println(call(call.get(0), call.get(1), call.size() > 2 ? call.get(2) : "[]"));
            }
            for (String line : calls) {
                if (line.startsWith("--form")) {
                    String[] parts = line.split("\\s+", 5);
                    System.out.println(form(parts[1], parts[2], parts[3], parts.length > 4 ? parts[4] : "[]"));
                    continue;
                }
                String[] parts = line.split("\\s+", 3);
                System.out.println(call(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]"));
            }
        } catch (Throwable e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            System.out.flush();
            cause.printStackTrace(System.err);
            status = 1;
        }
        System.exit(status);
    }

    private static void start() throws InterruptedException {
        try {
            Object starter = Class.forName(Settings.starter()).getDeclaredConstructor().newInstance();
            ((AppStarter) starter).start();
        } catch (Throwable e) {
            log.error("app start failed: " + Settings.starter(), e);
        }
        awaitIdle();
    }

    /** Calls one method and answers its result as JSON. */
    public static String call(String target, String methodName, String jsonArgs) throws Exception {
        try {
            Object result = asRequest(() -> invoke(target, methodName, jsonArgs));
            // an object met again (a parent of a child...) is printed as a {"$ref": path}
            return JSON.toJSONString(result, SerializerFeature.WriteMapNullValue);
        } finally {
            awaitIdle();
        }
    }

    /** Makes the target (a factory target too) and calls the method, inside the call's request. */
    private static Object invoke(String target, String methodName, String jsonArgs) throws Exception {
        Object instance = null;
        Class<?> clazz;
        if (target.contains("::")) {
            instance = factory(target);
            clazz = instance.getClass();
        } else if (target.contains(".")) {
            clazz = Class.forName(target);
        } else {
            instance = Class.forName(SERVICE_FACTORY).getMethod("getService", String.class).invoke(null, target);
            clazz = instance.getClass();
        }
        JSONArray args = JSON.parseArray(jsonArgs);
        Object[] values = new Object[args.size()];
        Method method = resolve(clazz, methodName, args, values, false);
        if (instance == null && !Modifier.isStatic(method.getModifiers())) {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        }
        method.setAccessible(true);
        return method.invoke(instance, values);
    }

    /**
     * The first method of that name (static ones only, if asked), in the order of {@link #findMethods}, whose
     * parameters take the arguments: each converted value is an instance of its parameter's type. The
     * converted values go into values.
     */
    private static Method resolve(Class<?> clazz, String name, JSONArray args, Object[] values, boolean staticOnly)
            throws NoSuchMethodException {
        RuntimeException conversionError = null;
        for (Method candidate : findMethods(clazz, name, args.size())) {
            if (staticOnly && !Modifier.isStatic(candidate.getModifiers())) {
                continue;
            }
            try {
                Object[] converted = convert(args, candidate.getGenericParameterTypes());
                if (fits(converted, candidate.getParameterTypes())) {
                    System.arraycopy(converted, 0, values, 0, values.length);
                    return candidate;
                }
            } catch (RuntimeException e) {
                conversionError = e;
            }
        }
        if (conversionError != null) {
            throw conversionError;
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name + " taking " + args);
    }

    private static boolean fits(Object[] values, Class<?>[] types) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null ? types[i].isPrimitive() : !Primitives.wrap(types[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Waits until the work a call handed to threads has ended: the host's pools are idle, and no worker of
     * the application's own executors (threads "pool-N-thread-M") is running.
     */
    private static void awaitIdle() throws InterruptedException {
        ThreadPools.awaitIdle();
        long until = System.currentTimeMillis() + 60_000L;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < until) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.getName().startsWith("pool-")
                        && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED);
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Runs the call as one request of its own: on a new thread (no thread-local state of earlier calls), same context. */
    private static Object asRequest(Callable<Object> work) throws Exception {
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        Thread request = new Thread(() -> {
            try {
                result[0] = work.call();
            } catch (Throwable e) {
                error[0] = e;
            }
        }, "request");
        request.start();
        request.join();
        if (error[0] instanceof Exception) {
            throw (Exception) error[0];
        } else if (error[0] != null) {
            throw new java.lang.reflect.InvocationTargetException(error[0]);
        }
        return result[0];
    }

    /**
     * Opens a form as the host does: loads the object ID of ENTITY as the data entity of a new data model,
     * makes the view, attaches the plugin and fires the load events (initialize, registerListener,
     * beforeBindData, afterBindData); then runs each action: {"field":"ENTRY.FIELD" (or a header "FIELD"),
     * "row":N,"value":V} sets the value (a JSON value as its text) and fires propertyChanged; an operation
     * key ("save") fires beforeDoOperation, does the operation (save: saves the data entity) and fires
     * afterDoOperation. Answers what the form shows, as JSON: its own field
     * values (those the plugins set) and the tips shown.
     */
    public static String form(String pluginClass, String entity, String id, String jsonActions) throws Exception {
        DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle(Long.valueOf(id), entity);
        if (dataEntity == null) {
            throw new IllegalArgumentException(entity + " " + id + " not found");
        }
        StandInDataModel model = new StandInDataModel(EntityMetadataCache.getDataEntityType(entity));
        model.setDataEntity(dataEntity);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        StandInFormView view = new StandInFormView(parameter, model);
        view.addPlugin((IFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance());
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        EventObject load = new EventObject(view);
        proxy.fireInitialize();
        proxy.fireRegisterListener(load);
        proxy.fireBeforeBindData(load);
        proxy.fireAfterBindData(load);
        for (Object action : JSON.parseArray(jsonActions)) {
            if (action instanceof JSONObject) {
                JSONObject change = (JSONObject) action;
                String[] field = change.getString("field").split("\\.");
                int row = field.length > 1 ? change.getIntValue("row") : -1;
                DynamicObject target = row < 0 ? dataEntity : dataEntity.getDynamicObjectCollection(field[0]).get(row);
                String key = field[field.length - 1];
                Object value = change.get("value") instanceof JSON ? JSON.toJSONString(change.get("value")) : change.get("value");
                Object old = target.get(key);
                target.set(key, value);
                proxy.firePropertyChanged(new PropertyChangedArgs(target.getDataEntityType().getProperty(key),
                        new ChangeData(row, target, old, value)));
            } else {
                proxy.fireBeforeDoOperation(new BeforeDoOperationEventArgs(view, action.toString()));
                if ("save".equals(action)) {
                    SaveServiceHelper.save(new DynamicObject[]{dataEntity});
                }
                proxy.fireAfterDoOperation(new AfterDoOperationEventArgs(view, action.toString()));
            }
        }
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("form", entity);
        shown.put("id", dataEntity.getPkValue());
        shown.put("values", model.getValues());
        shown.put("tips", view.getTipNotifications());
        return JSON.toJSONString(shown);
    }

    private static Object[] convert(JSONArray args, Type[] types) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object arg = args.get(i);
            boolean isClass = types[i] == Class.class || types[i] instanceof java.lang.reflect.ParameterizedType
                    && ((java.lang.reflect.ParameterizedType) types[i]).getRawType() == Class.class;
            try {
                values[i] = arg == null ? null
                        : isClass ? Class.forName(arg.toString())
                        : arg instanceof String && stringConstructor(types[i]) != null ? stringConstructor(types[i]).newInstance(arg)
                        : JSON.parseObject(JSON.toJSONString(arg), types[i]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return values;
    }

    private static List<Method> findMethods(Class<?> clazz, String name, int argCount) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Method[] declared = c.getDeclaredMethods();
            // reflection's order changes between runs: a class's methods are taken by their signatures
            Arrays.sort(declared, Comparator.comparing(Method::toString));
            for (Method m : declared) {
                if (m.getName().equals(name) && m.getParameterCount() == argCount && !m.isBridge()) {
                    methods.add(m);
                }
            }
        }
        // public methods are tried before the others, as an outside caller sees them (a stable sort)
        methods.sort(Comparator.comparing(m -> !Modifier.isPublic(m.getModifiers())));
        return methods;
    }

    /**
     * A TARGET "CLASS::FACTORY(JSON-ARRAY)" (MemberUpdateImpl::get(["member-update"])): the instance is made by
     * the class's static factory, called with those arguments.
     */
    private static Object factory(String target) throws Exception {
        String[] parts = target.split("::", 2);
        int open = parts[1].indexOf('(');
        String name = open < 0 ? parts[1] : parts[1].substring(0, open);
        String json = open < 0 ? "" : parts[1].substring(open + 1, parts[1].lastIndexOf(')')).trim();
        JSONArray args = JSON.parseArray(json.isEmpty() ? "[]" : json);
        Object[] values = new Object[args.size()];
        Method method = resolve(Class.forName(parts[0]), name, args, values, true);
        method.setAccessible(true);
        return method.invoke(null, values);
    }

    /** The public (String) constructor of an application type (not java.*): a JSON text given for it is passed to it; else null. */
    private static java.lang.reflect.Constructor<?> stringConstructor(Type type) {
        if (!(type instanceof Class) || ((Class<?>) type).getName().startsWith("java.")) {
            return null;
        }
        try {
            return ((Class<?>) type).getConstructor(String.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
