/*
 * Finds initializer classes named in the app's InitializationProvider metadata and runs them,
 * creating each one's dependencies first; single initializers can also be run on demand. One
 * process-wide instance from getInstance holds the discovered classes and the results of create.
 * discoverAndInitialize reads the metadata, discoverComponents picks and runs the classes, and
 * doInitialize does the recursive, cycle-checked creation that getOrInitialize and
 * initializeComponent also use.
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An application component responsible for discovering and initializing the discovered components
 * transitively when required.
 *
 */
@SuppressWarnings("unused")
public final class AppInitializer {

    final Set<Class<? extends Initializer<?>>> components;
    final Context context;
    /**
     * Maps each initializer class to what its create returned; a stored null still marks the class
     * as done.
     */
    final Map<Class<?>, Object> initialized;

    AppInitializer(@NonNull Context context) {
        // Only the application context is kept, and every create call receives it.
        this.context = context.getApplicationContext();
        components = new HashSet<>();
        initialized = new HashMap<>();
    }

    private static volatile AppInitializer instance;
    private static final Object LOCK = new Object();

    /**
     * Obtains the singleton instance of {@link AppInitializer}.
     *
     *  @param context The context for initializing {@link AppInitializer}.
     */
    @NonNull
    @SuppressWarnings("GuardedBy")
    public static AppInitializer getInstance(@NonNull Context context) {
        // Double-checked locking on the volatile field: the first caller's context builds the
        // instance, and contexts from later calls are ignored.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Discover and initialize components manually.
     */
    void discoverAndInitialize() {
        try {
            Trace.beginSection("Startup");
            ComponentName provider = new ComponentName(context.getPackageName(),
                    InitializationProvider.class.getName());

            PackageManager packageManager = context.getPackageManager();
            // Reads the metadata of the InitializationProvider in this app's own package; if it is
            // not found, the exception is rethrown as StartupException, and the trace section is
            // closed either way.
            ProviderInfo providerInfo = packageManager.getProviderInfo(provider,
                    PackageManager.GET_META_DATA);
            discoverComponents(providerInfo.metaData);
        } catch (PackageManager.NameNotFoundException exception) {
            throw new StartupException(exception);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Discovers components from the {@link InitializationProvider} {@code metadata}.
     *
     * @param metadata The set of metadata associated with the {@link InitializationProvider}.
     */
    @SuppressWarnings("unchecked")
    void discoverComponents(@Nullable Bundle metadata) {
        String startup = context.getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                Set<Class<?>> initializing = new HashSet<>();
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    String value = metadata.getString(key, null);
                    // Only keys whose value equals the androidx_startup string are treated as
                    // class names, and classes not implementing Initializer are skipped; a name
                    // that cannot be loaded ends in StartupException.
                    if (startup.equals(value)) {
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            components.add((Class<? extends Initializer<?>>) clazz);
                        }
                    }
                }

                // One initializing set is shared across this loop; finished components leave it,
                // and any already in initialized are returned without being created again.
                for (Class<? extends Initializer<?>> component : components) {
                    // Instantiation of components and dependency resolution is enforced here.
                    doInitialize(component, initializing);
                }

            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }

  @SuppressWarnings("unchecked")
  <T> T getOrInitialize(@NonNull Class<? extends Initializer<?>> component) {
      // Holds LOCK for the whole lookup and creation; a fresh initializing set starts cycle
      // tracking at this component.
      synchronized (LOCK) {
          Object result = initialized.get(component);
          if (result == null) {
              result = doInitialize(component, new HashSet<Class<?>>());
          }
          return (T) result;
      }
  }

    @SuppressWarnings("unchecked")
    private <T> T doInitialize(
            @NonNull Class<? extends Initializer<?>> component,
            @NonNull Set<Class<?>> initializing
    ) {
        boolean traceEnabled = Trace.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // With A depending on B and B on A, both enter the set, and the second visit to A
            // throws here; the enclosing frames' catch then wraps it in StartupException.
            if (initializing.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.",
                        component.getName());
                throw new IllegalStateException(message);
            }
            Object result;
            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    Object instance = component.getDeclaredConstructor().newInstance();
                    Initializer<?> initializer = (Initializer<?>) instance;
                    List<Class<? extends Initializer<?>>> dependencies =
                            initializer.dependencies();

                    // Dependencies are created before this component's create, so their results
                    // are already in initialized when it runs; the values returned here are not
                    // used.
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> clazz : dependencies) {
                            if (!initialized.containsKey(clazz)) {
                                doInitialize(clazz, initializing);
                            }
                        }
                    }
                    result = initializer.create(context);
                    // Reached only on success; a missing no-argument constructor or any throwable
                    // from dependencies or create is wrapped in StartupException and leaves the
                    // component in initializing.
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                result = initialized.get(component);
            }
            return (T) result;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Initializes an component {@code component}
     *
     * @param component The component {@link Class<? extends Initializer<*>>}
     */
    @NonNull
    public <T> T initializeComponent(@NonNull Class<? extends Initializer<T>> component) {
        return getOrInitialize(component);
    }

    /**
     * @param component The component {@link Class<? extends Initializer<*>>}
     * @return true if {@code component} is discovered manually,
     * otherwise false.
     */
    public boolean isEagerlyInitialized(@NonNull Class<? extends Initializer<?>> component) {
        // Only discoverComponents adds to this set, so components created solely through
        // initializeComponent report false.
        return components.contains(component);
    }
}
