package kd.bos.host;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContextCreator;
import kd.bos.db.Jdbc;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;

/**
 * Stand-in for the host platform's runtime: loads the application as the host does and calls it.
 * <pre>
 * HostRunner [--sql FILE]... [--calls FILE | TARGET METHOD [JSON-ARRAY-OF-ARGUMENTS]]
 * </pre>
 * 1. runs each seed SQL file on the database; 2. creates the request context (first account of
 * the eb.accounts setting, user eb.user); 3. starts the application (the eb.starter setting);
 * 4. runs the calls: TARGET is a service name that ServiceFactory resolves or a class name, the
 * arguments are converted with fastjson to the method's parameter types and the result is printed
 * as one JSON line; 5. exits non-zero, printing the exception, where a call throws.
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
        ThreadPools.awaitIdle();
    }

    /** Calls one method and answers its result as JSON. */
    public static String call(String target, String methodName, String jsonArgs) throws Exception {
        Object instance = null;
        Class<?> clazz;
        if (target.contains(".")) {
            clazz = Class.forName(target);
        } else {
            instance = Class.forName(SERVICE_FACTORY).getMethod("getService", String.class).invoke(null, target);
            clazz = instance.getClass();
        }
        JSONArray args = JSON.parseArray(jsonArgs);
        Method method = null;
        Object[] values = null;
        RuntimeException conversionError = null;
        for (Method candidate : findMethods(clazz, methodName, args.size())) {
            try {
                values = convert(args, candidate.getGenericParameterTypes());
                method = candidate;
                break;
            } catch (RuntimeException e) {
                conversionError = e;
            }
        }
        if (method == null) {
            if (conversionError != null) {
                throw conversionError;
            }
            throw new NoSuchMethodException(clazz.getName() + "." + methodName + " with " + args.size() + " arguments");
        }
        if (instance == null && !Modifier.isStatic(method.getModifiers())) {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        }
        method.setAccessible(true);
        try {
            Object result = method.invoke(instance, values);
            // an object met again (a parent of a child...) is printed as a {"$ref": path}
            return JSON.toJSONString(result, SerializerFeature.WriteMapNullValue);
        } finally {
            ThreadPools.awaitIdle();
        }
    }

    private static Object[] convert(JSONArray args, Type[] types) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object arg = args.get(i);
            boolean isClass = types[i] == Class.class || types[i] instanceof java.lang.reflect.ParameterizedType
                    && ((java.lang.reflect.ParameterizedType) types[i]).getRawType() == Class.class;
            try {
                values[i] = arg == null ? null
                        : isClass ? Class.forName(arg.toString()) : JSON.parseObject(JSON.toJSONString(arg), types[i]);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return values;
    }

    private static List<Method> findMethods(Class<?> clazz, String name, int argCount) {
        List<Method> methods = new ArrayList<>();
        int privateCount = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == argCount && !m.isBridge()) {
                    // public methods are tried before the others, as an outside caller sees them
                    methods.add(Modifier.isPublic(m.getModifiers()) ? methods.size() - privateCount : methods.size(), m);
                    privateCount += Modifier.isPublic(m.getModifiers()) ? 0 : 1;
                }
            }
        }
        return methods;
    }
}
