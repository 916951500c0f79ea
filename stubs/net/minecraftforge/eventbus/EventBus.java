// Stand-in for Forge 1.20.1: the working IEventBus behind MinecraftForge.EVENT_BUS and the mod bus.
package net.minecraftforge.eventbus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> handler, long order) {}

    private static final Comparator<Listener> ORDER =
            Comparator.comparing(Listener::priority).thenComparingLong(Listener::order);

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long counter;

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        // Registering the same target twice adds its listeners twice here, where Forge's bus
        // ignores the repeat.
        for (Class<?> c = type; c != null && c != Object.class; c = isClass ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null) continue;
                boolean isStatic = Modifier.isStatic(m.getModifiers());
                if (isClass != isStatic)
                    throw new IllegalArgumentException(m + ": @SubscribeEvent methods must be "
                            + (isClass ? "static when a class" : "non-static when an object") + " is registered");
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException(m + ": @SubscribeEvent methods take exactly one Event");
                m.setAccessible(true);
                Object receiver = isClass ? null : target;
                add(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e));
            }
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(eventType, priority, receiveCanceled, e -> consumer.accept((T) e));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            // A listener's exception leaves post at once; Forge's bus first hands it to its
            // exception handler.
            l.handler().accept(event);
        }
        return event.isCanceled();
    }

    private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
        List<Listener> next = new ArrayList<>(listeners);
        next.add(new Listener(type, priority, receiveCanceled, handler, counter++));
        next.sort(ORDER);
        listeners.clear();
        listeners.addAll(next);
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the event type of a listener: from its Consumer<X> interface when it is a class, or,
     * for a lambda or method reference, from the instantiated type of the lambda that the calling
     * method creates on the line of the addListener call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventTypeOf(Consumer<T> consumer) {
        for (Type t : consumer.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                    && p.getActualTypeArguments()[0] instanceof Class<?> c && Event.class.isAssignableFrom(c))
                return (Class<T>) c;
        }
        // Unlike Forge, the type comes from the caller's class file: this fails when that file
        // cannot be read, or when neither the call's line nor the whole method holds exactly one
        // Consumer lambda type; the four-argument addListener needs no lookup.
        StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> !IEventBus.class.isAssignableFrom(f.getDeclaringClass())).findFirst())
                .orElseThrow();
        Class<?> owner = caller.getDeclaringClass();
        Map<Integer, Set<String>> byLine = new TreeMap<>();
        try (InputStream in = owner.getClassLoader().getResourceAsStream(owner.getName().replace('.', '/') + ".class")) {
            if (in == null) throw new IOException("no class file for " + owner.getName());
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    if (!name.equals(caller.getMethodName()) || !descriptor.equals(caller.getDescriptor())) return null;
                    return new MethodVisitor(Opcodes.ASM9) {
                        int line = -1;

                        @Override
                        public void visitLineNumber(int l, Label start) {
                            line = l;
                        }

                        @Override
                        public void visitInvokeDynamicInsn(String n, String desc, Handle bsm, Object... args) {
                            if (bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory")
                                    && desc.endsWith(")Ljava/util/function/Consumer;")
                                    && args.length > 2 && args[2] instanceof org.objectweb.asm.Type mt
                                    && mt.getArgumentTypes().length == 1)
                                byLine.computeIfAbsent(line, k -> new LinkedHashSet<>()).add(mt.getArgumentTypes()[0].getClassName());
                        }
                    };
                }
            }, ClassReader.SKIP_FRAMES);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + owner.getName() + " to find the listener's event type", e);
        }
        Set<String> found = byLine.getOrDefault(caller.getLineNumber(), Set.of());
        if (found.size() != 1) {
            Set<String> all = new LinkedHashSet<>();
            byLine.values().forEach(all::addAll);
            found = all;
        }
        if (found.size() != 1)
            throw new IllegalArgumentException("Cannot tell the event type of the listener added in " + owner.getName() + "."
                    + caller.getMethodName() + "; use addListener(priority, receiveCanceled, eventType, consumer)");
        try {
            Class<?> type = Class.forName(found.iterator().next(), false, owner.getClassLoader());
            if (!Event.class.isAssignableFrom(type)) throw new IllegalArgumentException(type + " is not an Event");
            return (Class<T>) type;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
